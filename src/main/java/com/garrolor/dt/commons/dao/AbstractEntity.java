/*
 * Gives JPA entities a base where identity is the concrete class plus the primary key. Each
 * persist, update and remove callback raises an EntityEvent through EventManagerBean. After a
 * load, the subclass hook runs first and reflective validation runs after it. clone and
 * valueEquals are built on Object.clone and equals.
 */
package com.garrolor.dt.commons.dao;

import com.garrolor.dt.commons.event.EventManagerBean;
import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.lang.ValueEquals;
import com.garrolor.dt.commons.validation.ValidMaker;

import java.io.Serializable;

import javax.persistence.MappedSuperclass;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PreRemove;

/**
 * {@link DtEntity}に対する基本実装。
 * 
 * @param <PK>
 *            主キーの型
 */
@MappedSuperclass
public abstract class AbstractEntity<PK extends Serializable> implements DtEntity<PK>, ValueEquals {
	private static final long serialVersionUID = 1L;

	/**
	 * The transient modifier keeps this out of both JPA mapping and serialization, so it may be
	 * null after deserialization; postLoad creates it when needed.
	 */
	private transient ValidMaker validMaker;

	/**
	 * 唯一のコンストラクタ
	 */
	protected AbstractEntity() {
	}

	/** {@inheritDoc} */
	@SuppressWarnings({ "unchecked" })
	@Override
	public DtEntity<PK> clone() {
		try {
			return (DtEntity<PK>) super.clone();
		} catch (CloneNotSupportedException e) {
			// Wraps the checked exception so callers of clone need not handle it. It is thrown
			// when the Object.clone copy is refused.
			throw new WrappedRuntimeException(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// 同一参照か調べる
		if (this == obj) {
			return true;
		}
		// nullかどうかを調べる
		if (obj == null) {
			return false;
		}
		// クラスが同じか調べる
		if (!getClass().equals(obj.getClass())) {
			return false;
		}
		AbstractEntity<?> other = (AbstractEntity<?>) obj;
		// 主キーが同じか調べる
		if (primaryKey() == null) {
			if (other.primaryKey() != null) {
				return false;
			}
		} else if (!primaryKey().equals(other.primaryKey())) {
			return false;
		}
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the key feeds the hash, matching equals: a null key gives 31, and a key whose hash
		// is 5 gives 31 + 5 = 36.
		result = prime * result + ((primaryKey() == null) ? 0 : primaryKey().hashCode());
		return result;
	}

	/**
	 * エンティティのライフサイクルメソッド {@link PostPersist}
	 */
	@PostPersist
	public final void postPersist() {
		// イベントを通知する
		EventManagerBean.instance().raiseEvent(new EntityEvent(this, EntityEvent.Type.POST_PERSIST));
	}

	/**
	 * エンティティのライフサイクルメソッド {@link PostRemove}
	 */
	@PostRemove
	public final void postRemove() {
		// イベントを通知する
		EventManagerBean.instance().raiseEvent(new EntityEvent(this, EntityEvent.Type.POST_REMOVE));
	}

	/**
	 * エンティティのライフサイクルメソッド {@link PostUpdate}
	 */
	@PostUpdate
	public final void postUpdate() {
		// イベントを通知する
		EventManagerBean.instance().raiseEvent(new EntityEvent(this, EntityEvent.Type.POST_UPDATE));
	}

	/**
	 * エンティティのライフサイクルメソッド {@link PreRemove}
	 */
	@PreRemove
	public final void preRemove() {
		// イベントを通知する
		EventManagerBean.instance().raiseEvent(new EntityEvent(this, EntityEvent.Type.PRE_REMOVE));
	}

	@Override
	public abstract PK primaryKey();

	@Override
	public boolean valueEquals(Object obj) {
		return equals(obj);
	}

	/**
	 * エンティティのライフサイクルメソッド{@link PostLoad}で、検証情報の付与より前に呼び出される処理。<br>
	 * デフォルトで何もしない。
	 */
	protected void onPostLoad() {
		// デフォルトで何もしない
	}

	/**
	 * {@link DtEntity}のライフサイクルメソッド {@link PostLoad}
	 */
	@PostLoad
	protected final void postLoad() {
		onPostLoad();
		// onPostLoad has already run, so validation sees any state it prepared.
		if (validMaker == null) {
			validMaker = new ValidMaker();
		}
		validMaker.makeValidViaReflection(this);
	}
}
