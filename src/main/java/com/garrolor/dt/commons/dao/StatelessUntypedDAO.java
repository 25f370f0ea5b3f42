package com.garrolor.dt.commons.dao;

/**
 * Data access object which is meant to be used in short-lived or stateless application scenarios.<br>
 * <p>
 * The implementation of a <b>stateless</b> untyped DAO should ensure the following:<br>
 * <ul>
 * <li>An externally used <b>transaction must be closed</b> every time <b>before</b> {@link #load(java.io.Serializable, java.lang.Class)} or {@link #save(java.io.Serializable, java.lang.Class)} is called. <br>
 * </ul>
 */
public interface StatelessUntypedDAO extends UntypedDAO {
}
