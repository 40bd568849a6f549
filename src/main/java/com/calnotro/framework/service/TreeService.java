package com.calnotro.framework.service;

import com.calnotro.framework.entity.node.BranchNode;
import com.calnotro.framework.util.PageList;

import java.util.List;

public interface TreeService {
    
	
	/**
	 * Walks up from the node to the root of its tree.
	 */
	public BranchNode getTopParentNode(final int nodeId);
	/**
	 * 获取直属子节点
	 * @param parentId 父类id
	 * @param pageNo
	 * @param pageSize
	 * @return PageList 其中的数据为继承BranchNode的实体
	 */
	public PageList getChildNodePageList (int parentId, final int pageNo, final int pageSize);
	
	/**
	 * 得到所有子节点的id，深度不限
	 * @param parentId 父id
	 * @return 子节点的id列表
	 */
	public List getAllChildNodeIdList(int parentId);
	
	/**
	 * 获取父分类
	 * @param nodeId 子分类id
	 * @return BranchNode list 其中的数据为继承BranchNode的实体
	 */
	public List getParentNodeById(final int nodeId);
	

    /**
     * 获取从属父分类，从最顶层为index 0
     * @param nodeId
     * @return
     */
    public List getOrderedParentNode(final int nodeId);
}
