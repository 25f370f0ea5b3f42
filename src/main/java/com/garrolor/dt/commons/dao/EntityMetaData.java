package com.garrolor.dt.commons.dao;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation for Entities which defines Meta-Data.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EntityMetaData {
    
    /**
     * Defines if this entity is a real entity or not.<br>
     * For example an entity which belongs to another entity, is not a entity by its own and makes no
     * sense by its own to be persisted.<br>
     * Example:<br>
     * <code>
     * @Entity
     * public class Document {
     *   private key id;
     *   private String filename;
     *   private AuditHelper auditHelper;
     * }
     * 
     * @Entity
     * public class AuditHelper {
     *   private Date createdAt;
     *   private Date lastModifiedAt;
     *   private Date deletedAt;
     * }
     * </code>
     * 
     * In this example the Class AuditHelper would define this Annotation with persistentEntity set to false.
     * 
     * @return true, if this is a persistent entity by its own.<br>
     * Default is true.
     */
    boolean persistentEntity() default true;
     
    /**
     * Defines if this entity is a dependent entity or not.<br>
     * For example an entity which belongs to another entity with dependence, is a dependent entity.<br>
     * A dependent entity will always have a dependence to the declating entity and should be deleted
     * in a cascade, when the main entity is truncated or deleted by its own.<br>
     * Example:<br>
     * <code>
     * @Entity
     * public class Document {
     *   private key id;
     *   private String filename;
     * }
     * 
     * @Entity
     * public class Revison {
     *   private key id;
     *   private Date createdAt;
     *   private Document document;
     * }
     * </code>
     * 
     * In this example the Class Revison would define this Annotation with dependentEntity set to true.
     * 
     * @return true, if this is a dependent entity.<br>
     * Default is false.
     */
    boolean dependentEntity() default false;
    
}
