package com.pelmetix.lib.preference;

/**
 * Provides a {@link Class}
 */
public interface ClassProvider {
  /**
   * @return the provided Class object
   */
  Class getTargetClass();
}
