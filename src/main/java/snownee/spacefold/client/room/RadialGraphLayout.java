/*
 * Lays out a tree of item nodes around a pinned centre with a small force simulation. reset seeds
 * the centre and grows it through a lookup from snapshot id to child stacks. expandPending,
 * addChild and remove edit the tree and then call structureChanged, which recomputes weights,
 * subtree sizes and gravity and restarts the cooling value alpha. simulate is called each frame
 * and turns elapsed milliseconds into fixed 16 ms ticks; each tick applies links, gravity and
 * charge, then integrates. The simulation stops once alpha falls below its minimum, and moving a
 * node restarts it.
 */
package snownee.spacefold.client.room;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.IntFunction;

import net.minecraft.util.Util;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

import snownee.spacefold.CoreModule;
import snownee.spacefold.dim.SimulationResult;

/** 力导向布局：靶心固定在原点，子节点以弹簧连到父节点，节点之间互相排斥。 */
public final class RadialGraphLayout {
	/**
	 * Alpha is 0.1 × 0.99ⁿ after n ticks, so it drops below 0.005 on tick 299, about 4.8 s at 16
	 * ms per tick, and the layout then freezes.
	 */
	private static final float ALPHA_START = 0.1f;
	private static final float ALPHA_DECAY = 0.99f;
	private static final float ALPHA_MIN = 0.005f;
	private static final float FRICTION = 0.9f;
	private static final float CHARGE = 3600f;
	private static final float LEAF_LINK_DISTANCE = 100f;
	private static final float SUBTREE_LINK_SCALE = 14f;
	private static final float GRAVITY_SCALE = 0.5f;
	private static final long TICK_MS = 16L;
	private static final int MAX_TICKS_PER_FRAME = 4;

	private final List<Node> nodes = new ArrayList<>();

	/**
	 * Holds only ids ≥ 0, so each real snapshot gets at most one node; nodes with id -1 are never
	 * deduplicated.
	 */
	private final Set<Integer> visitedSnapshotIds = new HashSet<>();
	@Nullable
	private Node root;
	/**
	 * Scales every force; 0 means settled, and simulate then runs no ticks.
	 */
	private float alpha;
	private float gravity;
	private long updatedAt = Util.getMillis();
	/**
	 * Milliseconds of elapsed time not yet spent on ticks.
	 */
	private double accumulator;

	public List<Node> nodes() {
		return nodes;
	}

	@Nullable
	public Node root() {
		return root;
	}

	/** 重置为只有靶心的图，遂以查找器展开根快照一层。 */
	public void reset(int rootSnapshotId, int rootTier, ItemStack rootIcon, IntFunction<@Nullable List<ItemStack>> childrenLookup) {
		nodes.clear();
		visitedSnapshotIds.clear();
		root = new Node(null, rootSnapshotId, rootTier, rootIcon);
		root.fixed = true;
		root.px = root.x = 0f;
		root.py = root.y = 0f;
		nodes.add(root);
		// A negative root id is neither recorded nor expanded, since expandPending skips ids below
		// 0.
		if (rootSnapshotId >= 0) {
			visitedSnapshotIds.add(rootSnapshotId);
		}
		expandPending(childrenLookup);
		// Also needed when nothing was expanded, because expandPending only calls structureChanged
		// when it added nodes.
		structureChanged();
	}

	/** 把所有尚未展开、快照id有效且查找器能给出子项的节点展开一层。返回是否产生了新节点。 */
	public boolean expandPending(IntFunction<@Nullable List<ItemStack>> childrenLookup) {
		boolean changed = false;
		// The loop reads nodes.size() on every pass, so children appended here are visited too and
		// can expand in the same call if the lookup already has their list.
		for (int i = 0; i < nodes.size(); i++) {
			Node node = nodes.get(i);
			if (node.expanded || node.snapshotId < 0) {
				continue;
			}
			List<ItemStack> rawChildren = childrenLookup.apply(node.snapshotId);
			// Null means no data yet; the node stays unexpanded and a later call retries it.
			if (rawChildren == null) {
				continue;
			}
			node.expanded = true;
			int count = rawChildren.size();
			// 相对父的扇形方向：从 (parent -> node) 的角度开始散开
			double baseAngle = node.parent == null ? 0d : Math.atan2(node.y - node.parent.y, node.x - node.parent.x);
			int index = 0;
			for (ItemStack simulated : rawChildren) {
				SimulationResult r = simulated.get(CoreModule.SIMULATION_RESULT.get());
				// A stack without a SimulationResult becomes a leaf with id -1 and tier 1.
				int childId = r == null ? -1 : r.snapshotId();
				int childTier = r == null ? 1 : r.tier();
				// 同一快照不在图内重复出现
				if (childId >= 0 && !visitedSnapshotIds.add(childId)) {
					// The index still advances on a duplicate, so the remaining siblings keep
					// their slot angles.
					index++;
					continue;
				}
				Node child = new Node(node, childId, childTier, simulated);
				// With 4 children and a base of 0 they go to 0°, 90°, 180° and 270°; a single
				// child continues straight along the parent→node direction.
				double angle = count == 1 ? baseAngle : baseAngle + (Math.PI * 2d) * index / count;
				child.x = node.x + (float) Math.cos(angle) * LEAF_LINK_DISTANCE;
				child.y = node.y + (float) Math.sin(angle) * LEAF_LINK_DISTANCE;
				child.px = child.x;
				child.py = child.y;
				node.children.add(child);
				nodes.add(child);
				index++;
				changed = true;
			}
		}
		if (changed) {
			structureChanged();
		}
		return changed;
	}

	/** 手动追加一个子节点（与父同图）。 */
	public Node addChild(Node parent, ItemStack stack) {
		// Id -1 means this node is never expanded or deduplicated.
		Node child = new Node(parent, -1, parent.tier + 1, stack);
		double angle = Math.random() * Math.PI * 2d;
		child.x = parent.x + (float) Math.cos(angle) * LEAF_LINK_DISTANCE;
		child.y = parent.y + (float) Math.sin(angle) * LEAF_LINK_DISTANCE;
		child.px = child.x;
		child.py = child.y;
		parent.children.add(child);
		nodes.add(child);
		structureChanged();
		return child;
	}

	/** 切换拖拽固定，固定时跟随位置硬跳，不受 spring/charge 摇摆。 */
	public void setNodeFixed(Node node, boolean fixed) {
		if (node == root) {
			return;
		}
		node.fixed = fixed;
	}

	/** 直接设置节点位置并重新启动模拟。 */
	public void moveNode(Node node, float wx, float wy) {
		if (node == root) {
			return;
		}
		// Setting the previous position too wipes its velocity, so the node does not fling away on
		// the next integrate.
		node.px = node.x = wx;
		node.py = node.y = wy;
		alpha = ALPHA_START;
	}

	/** 移除节点（自动解除父引用和整个子树）。 */
	public void remove(Node node) {
		if (node == root) {
			return;
		}
		removeSubtree(node);
		structureChanged();
	}

	private void removeSubtree(Node node) {
		// Iterates over a copy because each recursive call removes the child from this list.
		for (Node child : new ArrayList<>(node.children)) {
			removeSubtree(child);
		}
		nodes.remove(node);
		// Parent is non-null here because remove() refuses the root, and only the root has no
		// parent.
		Objects.requireNonNull(node.parent).children.remove(node);
	}

	private void structureChanged() {
		for (Node n : nodes) {
			// Weight is the node degree: a leaf gets 1, a root with 3 children gets 3.
			n.weight = n.children.size() + (n.parent == null ? 0 : 1);
		}
		if (root != null) {
			computeSubtreeSize(root);
		}
		alpha = ALPHA_START;
		// With 50 nodes: atan(1) = π/4, then /π × 0.4 = 0.1, then × 0.5 = 0.05. It approaches 0.1
		// as the graph grows.
		gravity = (float) (Math.atan(nodes.size() / 50d) / Math.PI * 0.4d) * GRAVITY_SCALE;
		accumulator = 0d;
		updatedAt = Util.getMillis();
	}

	private int computeSubtreeSize(Node n) {
		int size = 0;
		for (Node c : n.children) {
			// Counts descendants only, so a leaf gets 0.
			size += 1 + computeSubtreeSize(c);
		}
		n.subtreeSize = size;
		return size;
	}

	/** 每帧调用：按时间推进固定步长的模拟。 */
	public void simulate() {
		if (root == null) {
			return;
		}
		// 靶心永远不动
		root.px = root.x = 0f;
		root.py = root.y = 0f;
		long now = Util.getMillis();
		long dt = now - updatedAt;
		updatedAt = now;
		if (alpha <= 0f) {
			return;
		}
		accumulator += dt;
		int ticks = 0;
		while (accumulator >= TICK_MS && ticks < MAX_TICKS_PER_FRAME) {
			tick();
			accumulator -= TICK_MS;
			ticks++;
			if (alpha <= 0f) {
				accumulator = 0d;
				break;
			}
		}
		if (accumulator > TICK_MS * 4d) {
			accumulator = 0d;
		}
	}

	private void tick() {
		alpha *= ALPHA_DECAY;
		if (alpha < ALPHA_MIN) {
			alpha = 0f;
			return;
		}
		relaxLinks();
		applyGravity();
		applyCharge();
		integrate();
	}

	/** Link：子树越大，与父的距离越长。 */
	private void relaxLinks() {
		for (Node node : nodes) {
			Node parent = node.parent;
			if (parent == null) {
				continue;
			}
			float dx = node.x - parent.x;
			float dy = node.y - parent.y;
			float distSquare = dx * dx + dy * dy;
			if (distSquare <= 0f) {
				continue;
			}
			float distance = (float) Math.sqrt(distSquare);
			// A node with 4 descendants gets a rest length of 100 + 14 × 2 = 128.
			float link = LEAF_LINK_DISTANCE + SUBTREE_LINK_SCALE * (float) Math.sqrt(node.subtreeSize);
			float strength = alpha * (distance - link) / distance;
			float tx = dx * strength;
			float ty = dy * strength;
			// 按度数分配位移：度数大的一端移动更少
			float bias = (float) parent.weight / (parent.weight + node.weight);
			node.x -= tx * bias;
			node.y -= ty * bias;
			parent.x += tx * (1f - bias);
			parent.y += ty * (1f - bias);
		}
	}

	private void applyGravity() {
		// Also pulls fixed nodes, but integrate restores them afterwards and simulate re-pins the
		// root.
		Node center = Objects.requireNonNull(root);
		float strength = alpha * gravity;
		for (Node node : nodes) {
			node.x += (center.x - node.x) * strength;
			node.y += (center.y - node.y) * strength;
		}
	}

	/** 斥力：对所有节点对直接计算。 */
	private void applyCharge() {
		for (Node a : nodes) {
			// 固定节点不受斥力
			if (a.fixed) {
				continue;
			}
			for (Node b : nodes) {
				if (a == b) {
					continue;
				}
				float dx = a.x - b.x;
				float dy = a.y - b.y;
				float d2 = dx * dx + dy * dy;
				// Skips near-coincident pairs, where dividing by d2 would blow up.
				if (d2 <= 1e-4f) {
					continue;
				}
				// The push goes into px/py rather than x/y, so it becomes velocity in integrate.
				// With alpha 0.1 and nodes 100 apart, strength is 0.036 and px moves 3.6.
				float strength = alpha * CHARGE / d2;
				a.px -= dx * strength;
				a.py -= dy * strength;
			}
		}
	}

	/** Verlet */
	private void integrate() {
		for (Node node : nodes) {
			if (node.fixed) {
				// 固定节点丢弃本步位移，回到记录的位置
				node.x = node.px;
				node.y = node.py;
				continue;
			}
			float prevX = node.px;
			float prevY = node.py;
			float nx = node.x;
			float ny = node.y;
			node.px = nx;
			node.py = ny;
			// Velocity is the step since the previous position, damped by 0.9.
			node.x = nx + (nx - prevX) * FRICTION;
			node.y = ny + (ny - prevY) * FRICTION;
		}
	}

	/**
	 * One tree vertex; the parent is final, so a node cannot be re-parented, only removed with its
	 * subtree.
	 */
	public static final class Node {
		@Nullable
		private final Node parent;
		private final List<Node> children = new ArrayList<>();
		/** 对应的快照id，无快照的节点为 -1。 */
		private final int snapshotId;
		private final int tier;
		private final ItemStack icon;
		private int weight = 1;
		private int subtreeSize;
		private float x;
		private float y;
		/**
		 * Previous position for Verlet integration; x − px is the current velocity.
		 */
		private float px;
		private float py;
		private boolean fixed;
		private boolean expanded;

		private Node(@Nullable Node parent, int snapshotId, int tier, ItemStack icon) {
			this.parent = parent;
			this.snapshotId = snapshotId;
			this.tier = tier;
			this.icon = icon;
		}

		@Nullable
		public Node parent() {
			return parent;
		}

		public int snapshotId() {
			return snapshotId;
		}

		public int tier() {
			return tier;
		}

		public ItemStack icon() {
			return icon;
		}

		public float x() {
			return x;
		}

		public float y() {
			return y;
		}
	}
}
