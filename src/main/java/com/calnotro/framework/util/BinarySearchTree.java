/*
 * Demonstrates a binary search tree over Comparable keys. It supports insertion, lookup, two kinds
 * of deletion and building a tree from a sorted array. It also offers recursive, stack-based,
 * breadth-first, threaded and Morris traversals. Every traversal reports nodes through visit,
 * which prints the key, so overriding visit changes what each traversal does. Only threadedInsert
 * sets the successor flag, so the threaded traversal expects a tree built with threadedInsert.
 */
package com.calnotro.framework.util;

import java.util.Stack;

import sun.misc.Queue;

/**
 * 二叉搜索树演示程序
 */

public class BinarySearchTree {
	protected class TreeNode {
		protected Comparable obj;
		protected boolean successor = false; // 线索化树专用成员，表示right是否指向中序后继。
		protected TreeNode left; // 指向左子树
		protected TreeNode right; // 指向右子树或后继(线索化树专用)

		// 默认构造函数
		public TreeNode() {
			this(null, null, null);
		}

		public TreeNode(Comparable obj) {
			this(obj, null, null);
		}

		// 构造函数
		public TreeNode(Comparable obj, TreeNode l, TreeNode r) {
			this.obj = obj;
			left = l;
			right = r;
		}
	}

	protected TreeNode root;

	// 默认构造函数
	public BinarySearchTree() {
		root = null;
	}

	// 构造函数
	public BinarySearchTree(TreeNode root) {
		this.root = root;
	}

	/**
	 * 迭代算法实现二叉搜索树查找
	 * 
	 * @param obj
	 *            搜索对象
	 * @return 二叉搜索树中找到的对象
	 */
	public TreeNode search(TreeNode p, Comparable obj) {
		// A hit is decided by equals, while the direction comes from compareTo. A key whose
		// compareTo is zero but which is not equal therefore goes left.
		while (p != null)
			if (obj.equals(p.obj))
				return p;
			else if (obj.compareTo(p.obj) > 0) // 比较对象键值大小
				p = p.right;
			else
				p = p.left;
		return null; // 如果没有找到则返回null
	}

	public TreeNode search(Comparable obj) {
		return search(root, obj);
	}

	/**
	 * 二叉搜索树的广度优先遍历算法
	 */
	public void BreadthFirstVisit() {
		// 使用队列存储树中节点
		TreeNode p = root;
		// dequeue declares InterruptedException, hence the try. The isEmpty check means dequeue is
		// only called when a node is waiting.
		Queue queue = new Queue();

		if (p != null) {
			// 初始化队列内容
			queue.enqueue(p);
			// 队列为空即遍历结束
			while (!queue.isEmpty()) {
				try {
					p = (TreeNode) queue.dequeue();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				visit(p);
				// 更新队列内容
				if (p.left != null)
					queue.enqueue(p.left);
				if (p.right != null)
					queue.enqueue(p.right);
			}
		}
	}

	/**
	 * 二叉搜索树的前序遍历方法
	 */
	protected void preOrderVisit(TreeNode p) {
		// 递归访问遍历结束
		if (p != null) {
			visit(p);
			preOrderVisit(p.left);
			preOrderVisit(p.right);
		}
	}

	/**
	 * 二叉搜索树的中序遍历方法
	 */
	protected void inOrderVisit(TreeNode p) {
		// 递归访问遍历结束
		if (p != null) {
			inOrderVisit(p.left);
			visit(p);
			inOrderVisit(p.right);
		}
	}

	/**
	 * 二叉搜索树的后序遍历方法
	 */
	protected void postOrderVisit(TreeNode p) {
		// 递归访问遍历结束
		if (p != null) {
			postOrderVisit(p.left);
			postOrderVisit(p.right);
			visit(p);
		}
	}

	/**
	 * 利用来栈实现的二叉搜索树的前序遍历方法
	 */
	public void iterativedPreOrderVisit() {
		TreeNode p = root;
		if (p == null)
			return;

		Stack travStack = new Stack();
		// The right child is pushed before the left one so the left pops first, which gives root,
		// left, right order.
		travStack.push(p); // 初始化，压入根节点

		while (!travStack.isEmpty()) {
			p = (TreeNode) travStack.pop();
			visit(p); // 访问当前节点
			// 压入右子树节点
			if (p.right != null)
				travStack.push(p.right);
			// 压入左子树节点
			if (p.left != null)
				travStack.push(p.left);
		}
	}

	/**
	 * visited holds the last node printed, so a parent is printed once its right child is done
	 * instead of being descended into again. For root 2 with children 1 and 3, the order is 1,
	 * then 3 (with 2 pushed back while its right side runs), then 2 when 2.right equals visited
	 * and the stack is empty.
	 */
	public void iterativedPostOrderVisit() {
		TreeNode p = root;
		TreeNode visited = null; // 已经访问指针
		Stack travStack = new Stack();
		while (p != null) {
			// 压入左子树节点
			while (p.left != null) {
				travStack.push(p);
				p = p.left;
			}
			// 当前节点为叶子节点或右子树已被访问
			while (p != null && (p.right == null || p.right == visited)) {
				visit(p);
				visited = p;
				// 栈为空即遍历结束
				if (travStack.isEmpty())
					return;
				p = (TreeNode) travStack.pop();
			}
			// 压入当前节点，再访问其右子树
			travStack.push(p);
			p = p.right;
		}
	}

	/**
	 * 利用来栈实现的二叉搜索树的中序遍历方法
	 */
	public void iterativedInOrderVisit() {
		TreeNode p = root;
		Stack travStack = new Stack();

		// Each right child is pushed beneath its parent, so after the parent is visited the next
		// pop yields its right subtree. For 2 with children 1 and 3, the stack holds 3, 2, 1, and
		// the nodes print as 1, 2, 3.
		while (p != null) {
			while (p != null) // 压入左子树节点
				if (p.right != null) {
					travStack.push(p.right);
					travStack.push(p);
					p = p.left;
				} else {
					travStack.push(p);
					p = p.left;
				}
			p = (TreeNode) travStack.pop(); // 栈顶节点的左子树为空

			while (!travStack.isEmpty() && p.right == null) { // 节点为叶子节点
				visit(p);
				p = (TreeNode) travStack.pop();
			}
			visit(p);
			if (!travStack.isEmpty())
				p = (TreeNode) travStack.pop(); // 转向右子树
			else
				p = null; // 遍历结束
		}
	}

	/**
	 * 线索树中序遍历算法
	 */
	public void threadedInOrderVisit() {
		TreeNode p = root;
		TreeNode prev = null;
		if (p == null)
			return;
		// 找到中序遍历的第一个节点
		while (p.left != null)
			p = p.left;
		while (p != null) {
			visit(p);
			prev = p;
			p = p.right; // 转向后继
			// When prev.successor is true, right is a thread to the next node in order, which is
			// visited directly. Otherwise right is a real subtree, and its leftmost node comes
			// next.
			if (p != null && !prev.successor) // 找到下一个要访问的节点
				while (p.left != null)
					p = p.left;
		}
	}

	/**
	 * 二叉搜索线索树插入算法
	 * 
	 * @param obj
	 *            关键字
	 */
	public void threadedInsert(Comparable obj) {
		TreeNode p1, p2;
		TreeNode target = new TreeNode(obj);

		// 新建的树
		if (root == null) {
			root = target;
			return;
		}

		// 查找欲插入位置
		p1 = root;
		p2 = null;
		// The descent stops at a right thread because no real subtree lies past it. p2 ends as the
		// parent of the new node.
		while (p1 != null) {
			p2 = p1;
			if (obj.compareTo(p1.obj) < 0)
				p1 = p1.left; // 转向左子树（前趋子树）
			else if (p1.successor)
				break; // 右指针为后继线索，在此插入
			else
				p1 = p1.right;
		}
		// 判断左、右子树插入方向
		if (obj.compareTo(p2.obj) < 0) {
			p2.left = target;
			target.successor = true;
			target.right = p2; // 后继指针
		} else if (p2.successor) {
			target.successor = true;
			p2.successor = false;
			target.right = p2.right;
			p2.right = target;
		} else
			p2.right = target;
	}

	/**
	 * 二叉搜索树线索树morris中序遍历方法
	 */
	public void morrisInOrderVisit() {
		// The predecessor's empty right pointer is temporarily linked to p, so no stack is needed.
		// On the second arrival at p that link is cleared, which restores the tree.
		TreeNode p = root;
		TreeNode temp = null;
		while (p != null)
			if (p.left == null) { // 没有左子树
				visit(p);
				p = p.right; // 访问右子树
			} else {
				// 查找当前节点在中序遍历中的直接前驱节点
				temp = p.left;
				while (temp.right != null && temp.right != p)
					temp = temp.right;
				if (temp.right == null) { // 第一次访问节点
					temp.right = p; // 设置后继
					p = p.left; // 访问左子树
				} else { // 第二次访问节点
					visit(p);
					temp.right = null; // 恢复树的结构
					p = p.right; // 访问右子树
				}
			}
	}

	/**
	 * 在树中插入对象
	 */
	public void insert(Comparable obj) {
		TreeNode p = root;
		TreeNode prev = null;

		// Keys that are not greater go left. Inserting 5 into a tree whose root holds 5 adds the
		// new node as a left child.
		while (p != null) {
			prev = p;
			if (p.obj.compareTo(obj) < 0) // 若当前结点对象的键值小于插入对象的关键字
				p = p.right; // 在当前结点的右孩子中查找( 或者插入)
			else
				p = p.left; // 在当前结点的左孩子中查找( 或者插入)
		}

		// 定位插入新结点的双亲结点
		if (root == null) // 新插入的结点定为根结点
			root = new TreeNode(obj);
		else if (prev.obj.compareTo(obj) < 0)
			prev.right = new TreeNode(obj);
		else
			prev.left = new TreeNode(obj);
	}

	/**
	 * 利用左子树替换法删除对象，默认对象在树中
	 */
	public void deleteByMerging(Comparable obj) {
		TreeNode p = root;
		TreeNode prev = null;

		// With two children, p's right subtree is hung off the largest node of its left subtree,
		// and the left child takes p's place. Deleting 10 (left 5 with right child 7, right 15)
		// makes 15 the right child of 7 and puts 5 where 10 was.
		while (p != null && !p.obj.equals(obj)) {
			prev = p; // 保存父结点
			if (p.obj.compareTo(obj) < 0) // 若当前结点对象的键值小于插入对象的关键字
				p = p.right; // 在当前结点的右孩子中继续查找
			else
				p = p.left; // 在当前结点的左孩子中继续查找
		}

		// 存在欲删除结点时
		TreeNode node = p;
		if (p != null && p.obj.equals(obj)) {
			// 删除结点p
			if (node.right == null) // 仅有左子树，转向左子树
				node = node.left;
			else if (node.left == null) // 仅有右子树，转向右子树
				node = node.right;
			else { // 既有左子树，也有右子树
				TreeNode temp = node.left; // 在其左子树中寻找最大结点
				while (temp.right != null)
					// 寻找其左子树的最右结点
					temp = temp.right;
				temp.right = node.right; // 把右子树连到最大节点的右子树上
				node = node.left;
			}
			if (p == root)
				root = node;
			else if (prev.left == p) // 该利用的子树链到原树中
				prev.left = node;
			else
				prev.right = node;

		} else {
			// A key that is not found is only reported; the tree is left unchanged.
			if (root != null) // 树中无此对象
				System.out.println("object " + obj + " is not in the tree");
			else
				System.out.println("the tree is empty");
		}
	}

	/**
	 * 利用替换法删除对象，默认对象在树中
	 */
	public void deleteByCopying(Comparable obj) {
		TreeNode p = root;
		TreeNode prev = null;

		while (p != null && !p.obj.equals(obj)) {
			prev = p; // 保存父结点
			if (p.obj.compareTo(obj) < 0) // 若当前结点对象的键值小于插入对象的关键字
				p = p.right; // 在当前结点的右孩子中继续查找
			else
				p = p.left; // 在当前结点的左孩子中继续查找
		}

		// 存在欲删除结点时
		TreeNode node = p;
		if (p != null && p.obj.equals(obj)) {
			// 删除结点p
			if (node.right == null) // 仅有左子树，转向左子树
				node = node.left;
			else if (node.left == null) // 仅有右子树，转向右子树
				node = node.right;
			else { // 既有左子树，也有右子树
				// The in-order predecessor's key is copied into node and the predecessor is
				// unlinked. node stays the same object, so the relinking below reassigns the same
				// reference. Deleting 10 whose left child 5 has right child 7 copies 7 into the
				// node and sets 5.right to 7's left subtree.
				TreeNode temp = node.left; // 在其左子树中
				TreeNode previous = node;
				while (temp.right != null) { // 寻找其左子树的最右结点
					previous = temp;
					temp = temp.right;
				}
				node.obj = temp.obj; // 用找到的结点替换被删除结点
				// If the left child has no right child, it is itself the predecessor, and its left
				// subtree replaces it.
				if (previous == node) // 如果被删除结点左孩子没有右子树
					previous.left = temp.left;
				else
					previous.right = temp.left; // 从结构中移去temp
			}
			if (p == root)
				root = node;
			else if (prev.left == p) // 把利用的子树链到树中
				prev.left = node;
			else
				prev.right = node;
		} else {
			if (root != null) // 树中无此对象
				System.out.println("object " + obj + " is not in the tree");
			else
				System.out.println("the tree is empty");
		}
	}

	/**
	 * 把按有序存放在数组data中的对象插入到树中
	 */
	public void balance(Comparable[] data, int first, int last) {
		// Inserting the middle element first makes it the subtree root, which keeps the height
		// near log2 of the count when data is sorted. For 0..7, index 3 goes in first, then index
		// 1 from 0..2 and index 5 from 4..7.
		if (first <= last) {
			// 把中间结点压入树中
			int middle = (first + last) / 2;
			insert(data[middle]);
			// 递归处理前一半数据
			balance(data, first, middle - 1);
			// 递归处理后一半数据
			balance(data, middle + 1, last);
		}
	}

	/**
	 * Every traversal calls this method, and it prints each key on its own line.
	 */
	public void visit(TreeNode p) {
		// visit the TreeNode and do operation
		System.out.println(p.obj + " ");
	}

	// 测试二叉搜索树的建立和遍历算法
	public static void main(String[] args) {
		System.out.print("sss");
		BinarySearchTree tree = new BinarySearchTree();
		// 构建树
		Integer data[] = { new Integer(15), new Integer(4), new Integer(1),
				new Integer(20), new Integer(16), new Integer(25),
				new Integer(10), new Integer(31) };
		// The last index, 7, covers all eight entries, and the shape of the tree follows the
		// insertion order that balance produces.
		tree.balance(data, 0, 7);
		tree.BreadthFirstVisit();
	}
}
