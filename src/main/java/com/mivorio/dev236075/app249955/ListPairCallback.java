/*
 * Callback that receives two raw lists, labelled unavailable and available.
 */
package com.mivorio.dev236075.app249955;

import java.util.List;

public interface ListPairCallback {
	void updateLists(List unavailable, List available);
}
