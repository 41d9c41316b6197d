/*
 * Checks how Line builds a move sequence held as parallel arrays of moves, hashes and dhashes. A
 * Line made from one move merges a child by putting its own move in front. A Line made around a
 * history list instead takes the child's arrays and appends a copy of the child's moves to that
 * list.
 */
package search.ab;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LineTest {
	private static Line cutLine() { // 5 then 7 then 9
		final Line mid = new Line(7, 70, 700);
		mid.merge(new Line(9, 90, 900));
		final Line top = new Line(5, 50, 500);
		// The order matters: mid must already hold 7 and 9 before top puts 5 in front of it.
		top.merge(mid);
		return top;
	}

	@Test
	public void cutLineMergePrependsItsMove() {
		final Line top = cutLine();
		assertArrayEquals(new int[] { 5, 7, 9 }, top.moves);
		assertArrayEquals(new long[] { 50, 70, 90 }, top.hashes);
		assertArrayEquals(new long[] { 500, 700, 900 }, top.dhashes);
	}

	@Test
	public void pvMergeTakesTheChildLineAndRecordsACopy() {
		final List<int[]> history = new ArrayList<>();
		final Line pv = new Line(history);
		pv.merge(cutLine());
		pv.merge(new Line(1, 10, 100));
		assertArrayEquals(new int[] { 1 }, pv.moves);
		assertArrayEquals(new long[] { 10 }, pv.hashes);
		// Writing into pv.moves after the merges leaves history.get(1) at 1, which shows the list
		// holds a copy and not pv's own array.
		pv.moves[0] = 2;
		assertEquals(2, history.size());
		assertArrayEquals(new int[] { 5, 7, 9 }, history.get(0));
		assertArrayEquals(new int[] { 1 }, history.get(1));
	}

	@Test
	public void copyFromCopiesTheArrays() {
		final Line child = cutLine(), copy = new Line(new ArrayList<>());
		copy.copyFrom(child);
		child.moves[0] = child.moves[1] = 0;
		child.hashes[0] = child.dhashes[0] = 0;
		assertArrayEquals(new int[] { 5, 7, 9 }, copy.moves);
		assertArrayEquals(new long[] { 50, 70, 90 }, copy.hashes);
		assertArrayEquals(new long[] { 500, 700, 900 }, copy.dhashes);
	}
}
