package com.calnotro.framework.entity.node;

/**
 * A tree node that may have children; TreeService pages them.
 */
public class BranchNode implements TreeNode {
}
