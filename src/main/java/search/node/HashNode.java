package search.node;

/* SKELETON: written for real with MCTTS */
public class HashNode extends SimpleNode {
	public HashNode(int owner, Node parent, int n, int expectedChildren) {
		super(owner, parent, n, expectedChildren);
	}
}
