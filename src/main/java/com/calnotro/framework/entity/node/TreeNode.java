package com.calnotro.framework.entity.node;

/**
 * 树节点
 */
public interface TreeNode {
}
