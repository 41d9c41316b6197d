/*
 * Checks that EndGameTable answers best move, visits and score from an EndGameEntry placed
 * straight into its table for one tic-tac-toe position.
 */
package search.book;

import static org.junit.Assert.*;

import aiai.core.domain.DomainWrapper;

import org.junit.Test;

import example.TicTacToe;
import search.book.endings.EndGameTable;
import search.hash.EndGameEntry;

public class EndGameTableTest {
	@Test
	public void bookGivesTheStoredBestMoveVisitsAndScore() {
		final TicTacToe game = new TicTacToe("XX.OO....");
		final EndGameTable book = new EndGameTable(new DomainWrapper(game));
		// Before anything is stored, the book answers -1 for the move and 0 for visits and score.
		assertEquals(-1, book.getBestMoveFromPosition(game));
		assertEquals(0, book.getVisits(game.hash()));
		assertEquals(0, book.getScore(game.hash(), 1));
		final EndGameEntry e = new EndGameEntry();
		e.setHash(game.hash());
		e.knownValue = 1;
		// best holds the hash reached by action 1, which is the position hash XORed with that
		// action's relative hash, so the book finds the move by matching it.
		e.best = game.hash() ^ game.relativeActionHash(1);
		book.table.setEntry(e);
		assertEquals(1, book.getBestMoveFromPosition(game));
		assertEquals(1, book.getVisits(game.hash()));
		assertEquals(1, book.getScore(game.hash(), 2));
		e.best = 12345; // no action leads there
		// The book reads the stored entry itself, so changing best afterwards changes the answer.
		assertEquals(-1, book.getBestMoveFromPosition(game));
	}
}
