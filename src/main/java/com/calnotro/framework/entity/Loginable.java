package com.calnotro.framework.entity;

/**
 * An entity that can log in; LoginSerivce works on it.
 */
public interface Loginable {
}
