/*
 * Turns a flat PlatformFuncView list into a tree by matching each node's parentId against the ids
 * of other nodes. getChildNodes collects the direct children of a given id, and recursionFn hangs
 * each node's descendants below it through setChildren.
 */
package com.obbedex.housekeeping.webbase.module.platform.permission.logic;

import com.obbedex.housekeeping.webbase.module.platform.permission.vo.PlatformFuncView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PermissionUtil {
	/**
	 * Shared across calls on one instance: each getChildNodes call appends to this same list and
	 * returns it, so a fresh instance gives a fresh result.
	 */
	private List<PlatformFuncView> returnList = new ArrayList<PlatformFuncView>();

	/**
	 * 根据父节点的ID获取所有子节点
	 *
	 * @param list      分类表
	 * @param typeId    传入的父节点ID
	 * @return 子节点列表
	 */
	public  List<PlatformFuncView> getChildNodes(List<PlatformFuncView> list,
											 Long typeId){
		if (list == null || typeId == null){
			return returnList;
		}

		Iterator<PlatformFuncView> iterator = list.iterator();
		while (iterator.hasNext()){
			// Every node needs a non-null parentId, or unboxing throws. For example, nodes A(id 1,
			// parent 0), B(2, 1) and C(3, 2) with typeId 0 return [A], with A's children set to
			// [B] and B's children set to [C].
			PlatformFuncView node =  iterator.next();
			// 根据传入的某个父节点ID,遍历该父节点的所有子节点
			if (node.getParentId().longValue() == typeId.longValue()) {
				returnList.add(node);
				recursionFn(list, node);
			}
		}
		return returnList;
	}

	/**
	 * 递归列表
	 */
	private   void recursionFn(List<PlatformFuncView> list, PlatformFuncView node){
		// 得到子节点列表
		List<PlatformFuncView> childList = getChildList(list, node);
		// 给权限赋子节点
		node.setChildren(childList);
		// Parent links must not form a cycle, or this recursion never ends.
		if (hasChild(list, node)){
			// 判断是否有子节点
			Iterator<PlatformFuncView> it = childList.iterator();
			while (it.hasNext()) {
				PlatformFuncView n = (PlatformFuncView) it.next();
				recursionFn(list, n);
			}
		}
	}

	/**
	 * 得到子节点列表
	 */
	private   List<PlatformFuncView> getChildList(List<PlatformFuncView> list, PlatformFuncView node){
		List<PlatformFuncView> nodeList = new ArrayList<PlatformFuncView>();
		Iterator<PlatformFuncView> it = list.iterator();
		while (it.hasNext()){
			PlatformFuncView n = (PlatformFuncView) it.next();
			if (n.getParentId().longValue() == node.getId().longValue()){
				nodeList.add(n);
			}
		}
		return nodeList;
	}

	/**
	 * 判断是否有子节点
	 */
	private   boolean hasChild(List<PlatformFuncView> list, PlatformFuncView node){
		return getChildList(list, node).size() > 0 ? true : false;
	}

}
