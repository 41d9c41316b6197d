package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;
import aiai.core.utility.json.JSONUtilities;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import search.hash.GraveEntry;
import search.hash.HashTable;
import search.node.Node;

/**
 * Generalized RAVE: per position a hash entry holds each move's own statistics and its
 * all-moves-as-first (AMAF) statistics. A move's value blends its own mean with its AMAF mean at
 * the nearest ancestor that has at least ref playouts, the AMAF share shrinking as the move's own
 * playouts grow.
 */
@ClassDescription(desc = "Generalized RAVE over a hash table of positions.")
public class GRAVE extends UCT {

	private static final double BIAS = 1e-5;
	protected int ref = 50;
	protected HashTable table;
	/**
	 * This iteration's moves: position hash before the move, player, relativeActionHash.
	 */
	private final List<long[]> moves = new ArrayList<>();
	private int treeMoves;

	@Override
	void resetSearch(final Domain workingDom) {
		this.table = new HashTable(GraveEntry.class, 20);
		super.resetSearch(workingDom);
	}

	@Override
	protected Node descendTree(final Domain domState, final Node node) {
		this.moves.clear();
		GraveEntry reference = null;
		Node current = node;
		while (current.allVisited() && !domState.isTerminal()) {
			final GraveEntry entry = (GraveEntry) this.table.getOrCreate(domState.hash());
			if (reference == null || entry.playouts >= this.ref) {
				reference = entry;
			}
			Node best = null;
			double bestValue = Double.NEGATIVE_INFINITY;
			for (final Node child : current.children()) {
				final double value = value(entry, reference, domState.relativeActionHash(child.n()));
				if (value > bestValue) {
					bestValue = value;
					best = child;
				}
			}
			current = best;
			applyAction(domState, current.n());
		}
		return current;
	}

	private double value(final GraveEntry entry, final GraveEntry reference, final long move) {
		final GraveEntry.ANode own = entry.getOrCreateChild(move), amaf = reference.getOrCreateAMAMF(move);
		final double beta = amaf.playouts == 0 ? 0 : amaf.playouts / (amaf.playouts + own.playouts + BIAS * amaf.playouts * own.playouts);
		final double blend = (1 - beta) * own.sum / own.playouts + (amaf.playouts == 0 ? 0 : beta * amaf.sum / amaf.playouts);
		return blend + Math.sqrt(2 * Math.log(entry.playouts) / own.playouts) * this.expConst;
	}

	/**
	 * Marks where the tree part of the iteration ends and the playout begins.
	 */
	@Override
	protected Node expandTree(final Domain domState, final Node node) {
		final Node leaf = super.expandTree(domState, node);
		this.treeMoves = this.moves.size();
		return leaf;
	}

	@Override
	protected void applyAction(final Domain dom, final int n) {
		this.moves.add(new long[] { dom.hash(), dom.getOwner(), dom.relativeActionHash(n) });
		super.applyAction(dom, n);
	}

	/**
	 * Each position left by a tree move gets the result for its move and, as AMAF, for every move
	 * played from there on, each scored for the player who made it.
	 */
	@Override
	protected void backpropagate(final Node node, final Domain domState) {
		super.backpropagate(node, domState);
		for (int i = 0; i < this.treeMoves; i++) {
			final long[] move = this.moves.get(i);
			final GraveEntry entry = (GraveEntry) this.table.getOrCreate(move[0]);
			final int score = domState.mcScore((int) move[1]);
			++entry.playouts;
			entry.sum += score;
			add(entry.getOrCreateChild(move[2]), score);
			for (final long[] later : this.moves.subList(i, this.moves.size())) {
				add(entry.getOrCreateAMAMF(later[2]), domState.mcScore((int) later[1]));
			}
		}
	}

	private static void add(final GraveEntry.ANode stats, final int score) {
		++stats.playouts;
		stats.sum += score;
	}

	@Override
	public void init(final Map<String, Object> params) {
		super.init(params);
		this.ref = JSONUtilities.findInt(params, "ref", defaults());
	}

	@Override
	public Map<String, Object> defaults() {
		final Map<String, Object> defaults = super.defaults();
		defaults.put("ref", 50);
		return defaults;
	}

	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.MONTE_CARLO, SearchTypes.TREE, SearchTypes.HASHING);
	}
}
