// Stand-in for Fabric Transfer's TransactionContext (Fabric API is not served by any registry): an open transaction as seen by a storage.
package net.fabricmc.fabric.api.transfer.v1.transaction;

public interface TransactionContext {
	/** Opens a transaction inside this one, which must be the innermost open transaction. */
	Transaction openNested();

	/** 0 for the outer transaction, 1 for one nested in it, and so on. */
	int nestingDepth();

	/** The open transaction at the given depth: this one or one it is nested in. */
	Transaction getOpenTransaction(int nestingDepth);

	/** Runs when this transaction closes, with its own result; callbacks run last registered first. */
	void addCloseCallback(CloseCallback closeCallback);

	/** Runs once the outermost transaction has closed, with its result; callbacks run first registered first. */
	void addOuterCloseCallback(OuterCloseCallback outerCloseCallback);

	@FunctionalInterface
	interface CloseCallback {
		void onClose(TransactionContext transaction, Result result);
	}

	@FunctionalInterface
	interface OuterCloseCallback {
		void afterOuterClose(Result result);
	}

	enum Result {
		ABORTED,
		COMMITTED;

		public boolean wasAborted() {
			return this == ABORTED;
		}

		public boolean wasCommitted() {
			return this == COMMITTED;
		}
	}
}
