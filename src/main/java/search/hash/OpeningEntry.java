/*
 * Keeps win, draw and total counts for one position in an opening book, from the view of one
 * owner. It turns these counts into a win rate with a 95% confidence interval. Each entry comes
 * either from the public no-argument constructor, which reflective creation such as HashTable's
 * newEntry needs, or from a pipe-separated text line that toFileEntry writes back. update, merge
 * and reset change the counts. The next link, peekMatching and addToHead let entries chain inside
 * a hash-table bucket.
 */
package search.hash;

import aiai.core.Definitions;

/**
 * Just has a count, a wincount, a drawcount for use in opening books
 * is recoverable from a text file
 */
public class OpeningEntry implements HashEntry
{
	private static final String SEPARATOR = "|";
	/**
	 * This is the z-value for a two-sided 95% normal interval, used by the Wilson score bounds
	 * below.
	 */
	private static final double C95 = 1.96;
	
	/**
	 * Just make sure the hash is essentially unique / unrepeated
	 */
	private long hash;
	
	/**
	 * Depth from root
	 */
	private int depth;
	
	/**
	 * Total number of results
	 */
	private int count;
	
	/**
	 * Owner of node
	 */
	private int owner;
	/**
	 * The results for owner
	 */
	private int wins;
	private int draws;
	// losses implicitly count - wins - draws
	
	public int wins() { return wins; }
	public int draws() { return draws; }
	/**
	 * Losses are never stored. For example, count 10 with 4 wins and 3 draws gives 3 losses.
	 */
	public int losses() { return count-wins-draws; }
	public int owner() { return owner; }
	
	public OpeningEntry(String fileentry)
	{
		// The separator is escaped because split takes a regex, and a bare | would split between
		// every character. Fields must arrive in the order toFileEntry writes them. A line with
		// fewer than six fields throws ArrayIndexOutOfBoundsException, and a non-numeric field
		// throws NumberFormatException.
		String[] fields = fileentry.split("\\"+SEPARATOR);
		int idx=0;
		hash = fromHash(fields[idx++]);
		depth = Integer.parseInt(fields[idx++]);
		owner = Integer.parseInt(fields[idx++]);
		count = Integer.parseInt(fields[idx++]);
		wins = Integer.parseInt(fields[idx++]);
		draws = Integer.parseInt(fields[idx++]);
	}
	
	private static final long fromHash(String val)
	{
		try {
			// toFileEntry writes Long.toHexString, which prints the hash as unsigned hex, so a
			// negative hash round-trips through this unsigned parse.
			return Long.parseUnsignedLong(val, 16);
		} catch (Exception e) {
			// not unsigned hex: fall back to signed decimal
			return Long.parseLong(val);
		}
	}
	
	public OpeningEntry()
	{
	}

	@Override
	public long getHash() {
		return hash;
	}

	@Override
	public void setHash(long hash) {
		this.hash = hash;
	}

	public void update(int reportedDepth, int reportedOwner, int[] results)
	{
		// Depth and owner are set by the first result only. Later reports with another depth or
		// owner still count, but are scored from the first owner's side.
		if (resultCount()==0)
		{
			depth=reportedDepth;
			owner=reportedOwner;
		}
		++count;
		// results is indexed by owner, so it needs a slot for that owner index. A value of 1 adds
		// a win and 0 adds a draw; any other value only raises count, which makes it a loss.
		switch (results[owner])
		{
		case 1: // won
			++wins; break;
		case 0: // draw
			++draws; break;
		case -1: // loss
		default:
			break;
		}
	}
	
	/**
	 * Clears any current results, replaces with supplied
	 * @param newWins
	 * @param newDraws
	 * @param newCount
	 */
	public void reset(int newWins, int newDraws, int newCount)
	{
		// Depth and owner are left unchanged. newCount should be at least newWins + newDraws, or
		// losses() goes negative.
		this.count=newCount;
		this.wins=newWins;
		this.draws=newDraws;
	}
	
	public void merge(OpeningEntry other) {
		// Adds the other entry's counts without comparing hashes or owners, and keeps this entry's
		// depth and owner.
		count += other.count;
		wins += other.wins;
		draws += other.draws;
	}

	public boolean isInteresting() {
		if (resultCount()>0)
		{
			return true;
		}
		return false;
	}
	
	public double lowerBound()
	{
		int numResults = resultCount();
		if (numResults==0){ return 0; }
		// A draw scores half a win. Example: 3 wins, 0 draws and 4 results give phat 0.75, a
		// Wilson lower bound of about 0.30 and an upper bound of about 0.95.
		double phat = (1.0*wins + 0.5*draws) / numResults;
		
	    return (phat + C95*C95/(2*numResults) - C95 * Math.sqrt((phat*(1-phat)+C95*C95/(4*(numResults)))/numResults))/(1+C95*C95/numResults);
	}
	
	public double upperBound()
	{
		int numResults = resultCount();
		if (numResults==0){ return 0; }
		double phat = (1.0*wins + 0.5*draws) / numResults;
		return (phat + C95*C95/(2*numResults) + C95 * Math.sqrt((phat*(1-phat)+C95*C95/(4*numResults))/numResults))/(1+C95*C95/numResults);
	}
	
	public double mean()
	{
		int numResults = resultCount();
		if (numResults==0){ return 0; }
		return  (1.0*wins + 0.5*draws) / numResults;
	}
	
	public String description()
	{
		int numResults = resultCount();
		if (numResults==0){ return ""; }
		// All three percentages divide by count, so together they sum to 100.
		int losses = count-wins-draws;
		StringBuilder sb = new StringBuilder();
		sb.append("wlb=").append(Definitions.twodp.format(lowerBound()))
			.append(", w/d/l=")
			.append(Definitions.twodp.format(100*wins/(double)numResults)).append("%")
			.append("/")
			.append(Definitions.twodp.format(100*draws/(double)numResults)).append("%")
			.append("/")
			.append(Definitions.twodp.format(100*losses/(double)numResults)).append("%");
		return sb.toString();
	}
	
	public int resultCount()
	{
		return count;
	}
	
	public String conciseDescription()
	{
		if (this.resultCount()==0){ return ""; }
		// This is half the interval width. For 3 wins out of 4 it is about (0.95 - 0.30) / 2 ≈
		// 0.33, around a mean of 0.75.
		double range = (upperBound()-lowerBound())/2;
		return Definitions.twodp.format(mean()) + "+/-" + Definitions.twodp.format(range);
	}
	
	public String toFileEntry()
	{
		StringBuilder sb = new StringBuilder(120);
		// The field order here must match the parsing order in the String constructor.
		sb.append(Long.toHexString(hash)).append(SEPARATOR);
		sb.append(depth).append(SEPARATOR);
		sb.append(owner).append(SEPARATOR);
		sb.append(count).append(SEPARATOR);
		sb.append(wins).append(SEPARATOR);
		sb.append(draws);
		return sb.toString();
	}
	
	/**
	 * Part of hash table behaviour
	 * 
	 */
	
	private HashEntry next;
	
	@Override
	public HashEntry next() {
		return next;
	}

	@Override
	public HashEntry setNext(HashEntry toAdd) {
		next = toAdd;
		return next;
	}

	@Override
	public HashEntry peekMatching(long tHash) {
		// Walks the chain from this entry and returns the first entry with the hash, or null when
		// the chain ends.
		HashEntry peeker = this;
		while (peeker!=null)
		{
			if (tHash == peeker.getHash())
			{
				break;
			}
			peeker=peeker.next();
		}
		return peeker;
	}

	@Override
	public HashEntry addToHead(HashEntry toAdd) {
		// The added entry becomes the new head, so the caller must store the returned entry in its
		// bucket.
		toAdd.setNext(this);
		return toAdd;
	}

	@Override
	public HashEntry peekMatching(long thash, int depthFromRoot) {
		throw new UnsupportedOperationException("Depth not supported here.  Yet.");
	}

	@Override
	public int depthFromRoot() {
		throw new UnsupportedOperationException("Depth not supported here.  Yet.");
	}

}
