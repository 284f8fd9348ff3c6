/*
 * Static factories that combine Container predicates with boolean logic into new Containers. Each
 * result holds references to its operands and asks them again on every contains call, so it
 * follows any later change in them. The wildcard bounds let a Container of a supertype of T test
 * values of T.
 */
package org.pelvatro.util;

public class LogicalContainers {

	public static <T> Container<T> and(Container<? super T> c1, Container<? super T> c2) {
		return new And<T>(c1, c2);
	}

	/**
	 * The varargs array is kept as passed, so later changes to a caller's explicit array change
	 * the result.
	 */
	public static <T> Container<T> and(Container<? super T>... containers) {
		return new AndN<T>(containers);
	}

	public static <T> Container<T> or(Container<? super T> c1, Container<? super T> c2) {
		return new Or<T>(c1, c2);
	}

	public static <T> Container<T> or(Container<? super T>... containers) {
		return new OrN<T>(containers);
	}

	public static <T> Container<T> xor(Container<? super T> c1, Container<? super T> c2) {
		return new Xor<T>(c1, c2);
	}

	public static <T> Container<T> eq(Container<? super T> c1, Container<? super T> c2) {
		return new Eq<T>(c1, c2);
	}

	public static <T> Container<T> not(Container<? super T> c) {
		return new Not<T>(c);
	}

	static class And<T> implements Container<T> {
		public And(Container<? super T> c1, Container<? super T> c2) {
			this.c1 = c1;
			this.c2 = c2;
		}
		public boolean contains(T o) {
			// Short-circuits: c2 is not asked when c1 rejects.
			return c1.contains(o) && c2.contains(o);
		}
		protected Container<? super T> c1;
		protected Container<? super T> c2;
	}

	static class Or<T> implements Container<T> {
		public Or(Container<? super T> c1, Container<? super T> c2) {
			this.c1 = c1;
			this.c2 = c2;
		}
		public boolean contains(T o) {
			// c2 is asked only when c1 rejects.
			return c1.contains(o) || c2.contains(o);
		}
		protected Container<? super T> c1;
		protected Container<? super T> c2;
	}

	static class Xor<T> implements Container<T> {
		public Xor(Container<? super T> c1, Container<? super T> c2) {
			this.c1 = c1;
			this.c2 = c2;
		}
		public boolean contains(T o) {
			// Both operands are always evaluated; true when exactly one of them contains o.
			return c1.contains(o) != c2.contains(o);
		}
		protected Container<? super T> c1;
		protected Container<? super T> c2;
	}

	static class Eq<T> implements Container<T> {
		public Eq(Container<? super T> c1, Container<? super T> c2) {
			this.c1 = c1;
			this.c2 = c2;
		}
		public boolean contains(T o) {
			// True when both agree, including when both reject.
			return c1.contains(o) == c2.contains(o);
		}
		protected Container<? super T> c1;
		protected Container<? super T> c2;
	}

	static class Not<T> implements Container<T> {
		public Not(Container<? super T> c) {
			this.c = c;
		}
		public boolean contains(T o) {
			return !c.contains(o);
		}
		protected Container<? super T> c;
	}

	static class AndN<T> implements Container<T> {
		public AndN(Container<? super T>... c) {
			this.c = c;
		}
		public boolean contains(T o) {
			// Stops at the first rejecting container; an empty array accepts everything.
			for (int i = 0; i < c.length; ++i) {
				if (!c[i].contains(o))
					return false;
			}
			return true;
		}
		protected Container<? super T>[] c;
	}

	static class OrN<T> implements Container<T> {
		public OrN(Container<? super T>... c) {
			this.c = c;
		}
		public boolean contains(T o) {
			// Stops at the first accepting container; an empty array accepts nothing.
			for (int i = 0; i < c.length; ++i) {
				if (c[i].contains(o))
					return true;
			}
			return false;
		}
		protected Container<? super T>[] c;
	}

}
