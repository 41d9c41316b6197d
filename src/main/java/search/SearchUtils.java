/*
 * Registers the available search classes and creates them by reflection. namedSearch resolves a
 * name to a new instance, and setParams starts from that instance's defaults, overrides the time,
 * depth and iteration limits, then calls init.
 */
package search;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import search.meta.DrunkenAI;
import search.meta.TutorialSearchWrapper;
import search.parallel.ParallelAB;
import search.pn.PN;
import search.test.Random;

public class SearchUtils
	{
	/**
	 * -1 marks no limit, matching Negamax's searchDepth default.
	 */
	public static final Integer DEPTH_UNLIMITED = -1, ITERATIONS_UNLIMITED = -1;
	public static final Double TIME_UNLIMITED = -1.0;
	
	/**
	 * Order matters, because namedSearch returns the first match.
	 */
	public static List<Class<? extends Search>> listAllSearches()
	{
	final List<Class<? extends Search>> searches = new ArrayList<>();

	searches.add(Hybrid.class);
	searches.add(GRAVE.class);
	searches.add(GRAVE2.class);
	searches.add(ParallelAB.class);
	searches.add(AlphaBeta.class);
	searches.add(Negamax.class);
	searches.add(GUCT.class);
	searches.add(MTDf.class);
	searches.add(TutorialSearchWrapper.class);
	searches.add(DrunkenAI.class);

	searches.add(MC.class);
	searches.add(UCB.class);
	searches.add(UCT.class);
	searches.add(UCT2.class);

	searches.add(FullAlphaBeta.class);
	searches.add(ChessAlphaBeta.class);
	searches.add(MobileAlphaBeta.class);
	searches.add(BanditCaching.class);
	searches.add(LGM.class);
	searches.add(Minimax.class);

	searches.add(TDUCT.class);
	
	searches.add(Random.class);

	searches.add(MCTTS.class);
	searches.add(PN.class);
	searches.add(ExternalSearchWrapperV1.class);

	return searches;

	}
	
	/**
	 * Only non-null arguments override defaults; maxIterations is added even for searches that
	 * never read it.
	 */
	public static Search setParams(final Search s, Double time, Integer depth, Integer its)
		{
		final Map<String, Object> defaults = s.defaults();
		
		if (time != null)
			defaults.put("maxSearchSecs", time);
		if (depth != null)
			defaults.put("searchDepth", depth);
		if (its != null)
			defaults.put("maxIterations", its);
		
		s.init(defaults);
		return s;
		}
	
	public static Search setParams(final String sName, Double time, Integer depth, Integer its)
		{
		final Search s = namedSearch(sName);
		// Gives null when no class matches the name.
		return s == null ? null : setParams(s, time, depth, its);
		}

	public static Search namedSearch(final String sName)
		{
		if (sName == null || sName.isEmpty())
			{
			System.out.println("Can't create instance of " + sName);
			return null;
			}
		
		try
			{
			// Exact simple or canonical names are tried across the whole list before the looser
			// suffix pass.
			for (final Class<? extends Search> s : listAllSearches())
				if (s.getSimpleName().equals(sName))
					return s.getConstructor().newInstance(); 
				else if (s.getCanonicalName().equals(sName))
					return s.getConstructor().newInstance();
		
			// Case-insensitive suffix match, so "uct" returns GUCT, which is listed before UCT.
			for (final Class<? extends Search> s : listAllSearches())
				if (s.getCanonicalName().toLowerCase().endsWith(sName.toLowerCase()))
					return s.getConstructor().newInstance(); 
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		
		System.out.println("Can't create instance of " + sName);
		return null;
		}

	/**
	 * Instantiates each class through its no-arg constructor and keeps the simple names of those
	 * tagged HEURISTIC that implement DebuggableSearch; classes that fail to construct are
	 * skipped.
	 */
	public static String[] listDebuggableABSearches()
		{
		final List<String> results = new ArrayList<>();
		
		for (final Class<? extends Search> cs : listAllSearches())
			try
				{
				final Search srch = cs.getConstructor().newInstance();
				
				if (srch.searchTypes().contains(SearchTypes.HEURISTIC))
					if (srch instanceof DebuggableSearch)
						results.add(srch.getClass().getSimpleName());
				}
			catch (final InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e)
				{
				e.printStackTrace();
				}
		
		return results.toArray(new String[0]);
		}

	}
