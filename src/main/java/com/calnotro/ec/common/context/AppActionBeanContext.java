/*
 * Stripes action bean context subclass that adds no members to ActionBeanContext.
 */
package com.calnotro.ec.common.context;

import net.sourceforge.stripes.action.ActionBeanContext;

public class AppActionBeanContext extends ActionBeanContext {
}
