// Stand-in for Fabric Transfer's Transaction: one level of a per-thread stack of transactions, committed or aborted.
package net.fabricmc.fabric.api.transfer.v1.transaction;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

public final class Transaction implements TransactionContext, AutoCloseable {
	private static final ThreadLocal<List<Transaction>> STACK = ThreadLocal.withInitial(ArrayList::new);

	private final List<Transaction> stack;
	private final Transaction outer;
	private final int depth;
	private final List<CloseCallback> closeCallbacks = new ArrayList<>();
	private final List<OuterCloseCallback> outerCloseCallbacks = new ArrayList<>();
	private boolean open = true;
	private boolean closing;

	private Transaction(List<Transaction> stack, @Nullable Transaction parent) {
		this.stack = stack;
		this.outer = parent == null ? this : parent.outer;
		this.depth = stack.size();
		stack.add(this);
	}

	/** Opens the outermost transaction; only one may be open on a thread at a time. */
	public static Transaction openOuter() {
		List<Transaction> stack = STACK.get();
		if (!stack.isEmpty()) {
			throw new IllegalStateException("An outer transaction is already open on this thread");
		}
		return new Transaction(stack, null);
	}

	public static Transaction openNested(TransactionContext parent) {
		return parent.openNested();
	}

	@Override
	public Transaction openNested() {
		checkCurrent();
		return new Transaction(stack, this);
	}

	@Override
	public int nestingDepth() {
		return depth;
	}

	@Override
	public Transaction getOpenTransaction(int nestingDepth) {
		checkOpen();
		if (nestingDepth < 0 || nestingDepth > depth) {
			throw new IndexOutOfBoundsException("No open transaction at depth " + nestingDepth);
		}
		return stack.get(nestingDepth);
	}

	@Override
	public void addCloseCallback(CloseCallback closeCallback) {
		checkOpen();
		closeCallbacks.add(closeCallback);
	}

	@Override
	public void addOuterCloseCallback(OuterCloseCallback outerCloseCallback) {
		checkOpen();
		outer.outerCloseCallbacks.add(outerCloseCallback);
	}

	public void commit() {
		close(Result.COMMITTED);
	}

	public void abort() {
		close(Result.ABORTED);
	}

	/** Aborts the transaction if it was neither committed nor aborted. */
	@Override
	public void close() {
		if (open) {
			abort();
		}
	}

	private void close(Result result) {
		// Nothing checks which thread makes the call, unlike Fabric's transactions, which throw
		// when used from a thread other than the one that opened them.
		checkCurrent();
		closing = true;
		for (int i = closeCallbacks.size() - 1; i >= 0; i--) {
			closeCallbacks.get(i).onClose(this, result);
		}
		open = false;
		stack.remove(depth);
		if (outer == this) {
			for (OuterCloseCallback callback : outerCloseCallbacks) {
				callback.afterOuterClose(result);
			}
		}
	}

	private void checkOpen() {
		if (!open) {
			throw new IllegalStateException("The transaction is closed");
		}
	}

	/** Only the innermost open transaction, not yet closing, may be nested into, committed or aborted. */
	private void checkCurrent() {
		checkOpen();
		if (closing) {
			throw new IllegalStateException("The transaction is closing");
		}
		if (stack.get(stack.size() - 1) != this) {
			throw new IllegalStateException("A nested transaction is still open");
		}
	}
}
