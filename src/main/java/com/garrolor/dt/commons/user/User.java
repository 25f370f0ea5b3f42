package com.garrolor.dt.commons.user;

import com.garrolor.dt.commons.dao.AbstractEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.IndexColumn;
import org.hibernate.validator.Length;
import org.hibernate.validator.NotNull;
import org.jboss.seam.security.Identity;

/**
 * Basic entity object for a user.
 * 
 */
@Entity
@Table(name = "USER_TABLE")
public class User extends AbstractEntity<String> implements Comparable<User> {
  private static final long serialVersionUID = 1L;
  /**
   * These bounds are enforced only through the validator annotations on the getters; the setters
   * accept any value.
   */
  public static final int MINIMUM_USER_NAME_LENGTH = 2;
  public static final int MINIMUM_USER_REAL_NAME_LENGTH = 2;
  public static final int MAXIMUM_USER_NAME_LENGTH = 16;
  public static final int MINIMUM_PASSWORD_LENGTH = 5;

  private String username;
  private String password;
  private String name;
  private Language language;
  private List<UserRight> userRights;
  private String usersCompany;

  /**
   * @param userRights An array of user rights to check for
   * @return true if at least one right of the given array is held by the {@link Identity}'s user. If the userRights is
   *         null or empty, true is returned as well.
   * @see Identity
   */
  public static boolean hasCurrentlyOneOfRoles(final UserRight... userRights) {
    // Null or empty means no restriction, so it returns true without consulting the Identity.
    if (userRights == null || userRights.length == 0) {
      return true;
    }
    for (final UserRight userRight : userRights) {
      if (User.hasCurrentlyRoles(userRight)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks if the given user right is contained within the current set of roles.
   * 
   * @param userRight The user right to check
   * @return true if, and only if the user right is contained within the current set of roles
   */
  public static boolean hasCurrentlyRole(final UserRight userRight) {
    return hasCurrentlyRoles(userRight);
  }

  /**
   * Checks if all given user rights are contained within the current set of roles.
   * 
   * @param userRights The userRights to compare
   * @return true if, and only if all userRights are contained within the current set of roles
   * @see Identity
   */
  public static boolean hasCurrentlyRoles(final UserRight... userRights) {
    // Checks the Seam session identity, not any User instance; role names are the enum constant
    // names. All rights must be held. A null array passes, and a null element throws.
    final Identity identity = Identity.instance();
    if (userRights != null) {
      for (final UserRight role : userRights) {
        if (!identity.hasRole(role.toString())) {
          return false;
        }
      }
      return true;
    }
    return true;
  }

  public void addRoles(final List<UserRight> userRightsToAdd) {
    // Goes through addUserRight so duplicates are skipped and the list stays sorted.
    for (final UserRight userRight : userRightsToAdd) {
      addUserRight(userRight);
    }
  }

  public void addUserRight(final UserRight userRight) {
    if (!getUserRightsList().contains(userRight)) {
      getUserRightsList().add(userRight);
      // Keeps the list in enum declaration order, so the stored index column and valueEquals do
      // not depend on insertion order.
      Collections.sort(getUserRightsList());
    }
  }

  @Transient
  public void clearRoles() {
    getUserRightsList().clear();
  }

  @Override
  public final int compareTo(final User o) {
    // Case-insensitive by username; both usernames must be non-null.
    return username.toLowerCase().compareTo(o.getUsername().toLowerCase());
  }

  @Enumerated(EnumType.STRING)
  public Language getLanguage() {
    // A missing language reads as EN, and the getter stores that default in the field.
    if (language == null) {
      language = Language.EN;
    }
    return language;
  }

  @NotNull
  @Lob
  @Length(min = MINIMUM_USER_REAL_NAME_LENGTH)
  public String getName() {
    return name;
  }

  @NotNull
  @Lob
  @Length(min = MINIMUM_PASSWORD_LENGTH)
  public String getPassword() {
    return password;
  }

  @Id
  @Length(min = MINIMUM_USER_NAME_LENGTH, max = MAXIMUM_USER_NAME_LENGTH)
  public String getUsername() {
    return username;
  }

  @Transient
  public final List<UserRight> getUserRights() {
    // Read-only view; changes must go through addUserRight or removeRole to keep the list sorted
    // and free of duplicates.
    return Collections.unmodifiableList(getUserRightsList());
  }

  /**
   * Persisted as an ordered, eagerly loaded element collection; the index column stores each
   * right's list position.
   */
  @CollectionOfElements(targetElement = UserRight.class, fetch = FetchType.EAGER)
  @IndexColumn(name = "index")
  @Enumerated(EnumType.STRING)
  public List<UserRight> getUserRightsList() {
    // Created on demand so callers never see null.
    if (userRights == null) {
      userRights = new ArrayList<UserRight>();
    }
    return userRights;
  }

  @Lob
  public String getUsersCompany() {
    return usersCompany;
  }

  /**
   * @param userRights An array of user rights to check for
   * @return true if at least one right of the given array is held by this user. If the userRights is null or empty,
   *         true is returned as well.
   */
  public boolean hasOneOfRoles(final UserRight... userRights) {
    if (userRights == null || userRights.length == 0) {
      return true;
    }
    for (final UserRight userRight : userRights) {
      if (hasRole(userRight)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks if all given user rights are contained within the set of roles.
   * 
   * @param userRight
   * @return true if all given user rights are contained.
   */
  @Transient
  public boolean hasRole(final UserRight... userRight) {
    // Requires all given rights; an empty array returns true.
    return getUserRightsList().containsAll(Arrays.asList(userRight));
  }

  @Override
  public final String primaryKey() {
    return getUsername();
  }

  @Transient
  public boolean removeRole(final UserRight userRight) {
    // Removes by value; returns false if the right is absent. The remaining rights stay sorted.
    return getUserRightsList().remove(userRight);
  }

  public void setLanguage(final Language language) {
    this.language = language;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public void setPassword(final String password) {
    this.password = password;
  }

  public void setUsername(final String username) {
    this.username = username;
  }

  /**
   * Bypasses sorting and deduplication; the given list is kept as-is.
   */
  protected void setUserRightsList(final List<UserRight> userRightsList) {
    userRights = userRightsList;
  }

  public void setUsersCompany(final String usersCompany) {
    this.usersCompany = usersCompany;
  }

  @Override
  public boolean valueEquals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!getClass().equals(obj.getClass())) {
      return false;
    }
    final User other = (User) obj;
    if (name == null) {
      if (other.name != null) {
        return false;
      }
    } else if (!name.equals(other.name)) {
      return false;
    }
    if (password == null) {
      if (other.password != null) {
        return false;
      }
    } else // NOPMD, cyclomatic complexity
    if (!password.equals(other.password)) {
      return false;
    }
    if (userRights == null) {
      if (other.userRights != null) {
        return false;
      }
    } else if (!userRights.equals(other.userRights)) {
      return false;
    }
    if (username == null) {
      if (other.username != null) {
        return false;
      }
    } else if (!username.equals(other.username)) {
      return false;
    }
    return true;
  }
}
