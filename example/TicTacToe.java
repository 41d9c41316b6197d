package example;

import aiai.core.domain.game.MinimaxGame;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import search.Search;
import search.SearchUtils;
import search.node.NodeStats;

/**
 * Tic-tac-toe for the searches: X (player 1) moves first, O is player 2. The actions are the empty
 * squares in order, each described by its square number 0-8.
 *
 * Run: java -cp target/classes example/TicTacToe.java Negamax XX.OO....
 */
public class TicTacToe implements MinimaxGame {
	private static final int[][] LINES = { { 0, 1, 2 }, { 3, 4, 5 }, { 6, 7, 8 }, { 0, 3, 6 }, { 1, 4, 7 }, { 2, 5, 8 }, { 0, 4, 8 }, { 2, 4, 6 } };
	/**
	 * Zobrist keys per player and square; TURN_KEY marks O to move.
	 */
	private static final long[][] KEYS = new long[3][9];
	private static final long TURN_KEY;
	static {
		final Random r = new Random(9);
		for (final long[] keys : KEYS) {
			Arrays.setAll(keys, sq -> r.nextLong());
		}
		TURN_KEY = r.nextLong();
	}

	private final int[] board;
	private int toMove = 1, moves;
	private long hash, lastDelta;

	public TicTacToe() {
		this.board = new int[9];
	}

	/**
	 * @param cells a board such as "XX.OO....", with '.' for an empty square; X moves first, so the
	 *              side to move follows from the counts
	 */
	public TicTacToe(final String cells) {
		this();
		for (int sq = 0; sq < 9; sq++) {
			final int p = "XO".indexOf(cells.charAt(sq)) + 1;
			if (p > 0) {
				this.board[sq] = p;
				this.hash ^= KEYS[p][sq];
				this.moves++;
			}
		}
		if (this.moves % 2 == 1) {
			this.toMove = 2;
			this.hash ^= TURN_KEY;
		}
	}

	private TicTacToe(final TicTacToe that) {
		this.board = that.board.clone();
		this.toMove = that.toMove;
		this.moves = that.moves;
		this.hash = that.hash;
		this.lastDelta = that.lastDelta;
	}

	private int winner() {
		for (final int[] line : LINES) {
			if (this.board[line[0]] != 0 && this.board[line[0]] == this.board[line[1]] && this.board[line[1]] == this.board[line[2]]) {
				return this.board[line[0]];
			}
		}
		return 0;
	}

	/**
	 * The square of the n-th empty square.
	 */
	private int square(final int n) {
		for (int sq = 0, seen = 0; sq < 9; sq++) {
			if (this.board[sq] == 0 && seen++ == n) {
				return sq;
			}
		}
		throw new IllegalArgumentException("No action " + n);
	}

	@Override
	public int numAgents() {
		return 2;
	}

	/**
	 * The player to move, also once the game has ended.
	 */
	@Override
	public int getOwner() {
		return this.toMove;
	}

	@Override
	public int numActions() {
		return isTerminal() ? 0 : 9 - this.moves;
	}

	@Override
	public void applyNthAction(final int n) {
		this.lastDelta = relativeActionHash(n);
		this.board[square(n)] = this.toMove;
		this.hash ^= this.lastDelta;
		this.toMove = 3 - this.toMove;
		this.moves++;
	}

	@Override
	public boolean isTerminal() {
		return this.moves == 9 || winner() != 0;
	}

	@Override
	public int mcScore(final int ownerId) {
		final int w = winner();
		return w == 0 ? MC_DRAW : w == ownerId ? MC_WIN : MC_LOSS;
	}

	@Override
	public void prepareForSearch() {
	}

	@Override
	public void reify() {
	}

	@Override
	public void evaluate() {
	}

	@Override
	public int[] recommendedMoveOrder(final int MCTSPlayer, final int searchDepth, final int depth, final int limit) {
		final int n = numActions();
		final int[] order = new int[limit >= 0 && limit < n ? limit : n];
		Arrays.setAll(order, i -> i);
		return order;
	}

	@Override
	public long hash() {
		return this.hash;
	}

	@Override
	public long relativeActionHash(final int n) {
		return KEYS[this.toMove][square(n)] ^ TURN_KEY;
	}

	@Override
	public long lastHashDelta() {
		return this.lastDelta;
	}

	@Override
	public boolean isHeuristic() {
		return true;
	}

	@Override
	public TicTacToe deepCopy() {
		return new TicTacToe(this);
	}

	@Override
	public String actionDescription(final int n) {
		return Integer.toString(square(n));
	}

	@Override
	public int historyCount() {
		return this.moves;
	}

	@Override
	public String name() {
		return "TicTacToe";
	}

	@Override
	public boolean isStable() {
		return true;
	}

	/**
	 * Per player, the pieces that stand in lines the opponent has not blocked.
	 */
	@Override
	public int[] calcHeuristics() {
		final int[] scores = new int[3];
		for (final int[] line : LINES) {
			final int[] count = new int[3];
			for (final int sq : line) {
				count[this.board[sq]]++;
			}
			for (int p = 1; p <= 2; p++) {
				if (count[3 - p] == 0) {
					scores[p] += count[p];
				}
			}
		}
		return scores;
	}

	/**
	 * Args: a search name that SearchUtils.namedSearch takes, and optionally a board. Prints the
	 * chosen square, the search's figures, and each root move as the player to move sees it.
	 */
	public static void main(final String[] args) throws Exception {
		final TicTacToe game = args.length > 1 ? new TicTacToe(args[1]) : new TicTacToe();
		final Search search = SearchUtils.setParams(args[0], 0.5, null, null);
		if (search == null) {
			return;
		}
		System.out.println("Chosen square: " + search.search(null, game, null));
		final Map<String, Object> stats = search.stats();
		System.out.println("Iterations: " + stats.get(Search.ITS_KEY) + ", seconds: " + stats.get(Search.SECS_KEY) + ", its/s: " + stats.get(Search.SPEED_KEY)
				+ (stats.containsKey(Search.DEPTH_KEY) ? ", depth: " + stats.get(Search.DEPTH_KEY) : ""));
		for (final Object o : (List<?>) stats.getOrDefault(Search.KEY_NODE_STATS, List.of())) {
			final NodeStats ns = (NodeStats) o;
			System.out.println(ns.action + ": " + ns.evaluationSummary(game.getOwner(), game.numAgents()));
		}
	}
}
