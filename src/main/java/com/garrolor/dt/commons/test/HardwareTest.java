package com.garrolor.dt.commons.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Defines additional meta data for "Hardware" JUnit tests.<br>
 * <br>
 * Usage:<br>
 * <code>
 * &#064;HardwareTest(mdev = MDevXyz.class, monitor = Coquina.class)<br>
 * public class TestMyClass {<br>
 * &#160;&#160;&#160;//...<br>
 * }
 * </code>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HardwareTest {
  /**
   * @return The approprache {@link MDevAbstract} concrete subclass used in this test.
   */
  Class<?> mdev() default Object.class; // NOPMD, NPath

  /**
   * @return The appropriate {@link MonitorInterface} concrete subclass used in this test.
   */
  Class<?> monitor() default Object.class; // NOPMD, NPath
  
  /**
   * It has to be registered operation in order to be executed through JUnit tests
   * 
   * @return true if test should be register in order to be executed, otherwise false;
   */
  boolean registerTest() default false;
}
