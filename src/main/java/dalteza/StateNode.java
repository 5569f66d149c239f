package dalteza;

import java.util.HashSet;

public class StateNode {
	public HashSet<StateNode> children = new HashSet<StateNode>(2);
	// 0 = idle, 1 = active
	public int state = 0;
	
	public void addChild(StateNode node) {
		children.add(node);
	}
	
	/**
	 * Recurses into every descendant, so the children must not form a cycle.
	 */
	public void reset() {
		state = 0;
		for(StateNode node : children)
			node.reset();
	}
	
	/**
	 * whether this node is active
	 */
	public boolean isActive() {
		return state == 1;
	}
	
	/**
	 * resets the state and removes all children
	 */
	public void clearChildren() {
		state = 0;
		children.clear();
	}

	/**
	 * Only direct children are notified. This call does not change their state.
	 */
	public void activate() {
		state = 1;
		for(StateNode node : children)
			node.onActivated();
	}
	
	// called on each child when its parent is activated
	public void onActivated() {
		
	}
}
