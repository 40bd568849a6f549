package com.calnotro.framework.service;

/**
 * Adds subtree deletion and moving on top of the read-only tree queries.
 */
public interface AdvanceTreeService extends TreeService {
    /**
     * 删除子节点
     * @param nodeId
     */
    public void deleteAllChildNode(int nodeId);

    /**
     * 移动树节点
     * @param nodeId 节点
     * @param targetNodeId 移动到的目标节点
     */
    public void moveNode(int nodeId, int targetNodeId);

}
