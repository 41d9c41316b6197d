package search;

import aiai.core.domain.Domain;
import aiai.core.utility.ClassDescription;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import search.book.Book;
import search.node.Node;

/**
 * Wraps a Search class from outside the registry, named by the fully qualified className
 * parameter and loaded by reflection; every Search call goes to it.
 */
@ClassDescription(desc = "Wraps a Search class named by its fully qualified className.")
public class ExternalSearchWrapperV1 implements Search {

	/**
	 * The wrapped search, set by init.
	 */
	protected Search wrapped;

	@Override
	public String search(final WorkerListener searchListener, final Domain domain, final Book endings) throws Exception {
		return wrapped.search(searchListener, domain, endings);
	}

	@Override
	public void ponder(final WorkerListener searchListener, final Domain domain, final Book endings, final Node predictedMove, final String moveDesc) throws Exception {
		wrapped.ponder(searchListener, domain, endings, predictedMove, moveDesc);
	}

	@Override
	public boolean isSearchValid() {
		return wrapped.isSearchValid();
	}

	@Override
	public Node rootNode() {
		return wrapped.rootNode();
	}

	@Override
	public Map<String, Object> stats() {
		return wrapped.stats();
	}

	/**
	 * Answers for the wrapper itself, since the registry asks before any search is wrapped.
	 */
	@Override
	public EnumSet<SearchTypes> searchTypes() {
		return EnumSet.of(SearchTypes.META);
	}

	/**
	 * Loads the class and passes it the same parameters; an unknown class fails with an
	 * IllegalArgumentException.
	 */
	@Override
	public void init(final Map<String, Object> details) {
		final Object className = details.getOrDefault("className", defaults().get("className"));
		try {
			wrapped = (Search) Class.forName((String) className).getConstructor().newInstance();
		} catch (final ReflectiveOperationException e) {
			throw new IllegalArgumentException("Can't load search " + className, e);
		}
		wrapped.init(details);
	}

	@Override
	public Map<String, Object> defaults() {
		final Map<String, Object> defaults = new HashMap<>();

		defaults.put("className", UCT2.class.getName());

		return defaults;
	}

	@Override
	public boolean isCompatible(final Domain d) {
		return wrapped.isCompatible(d);
	}
}
