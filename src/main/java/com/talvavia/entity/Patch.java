/*
 * A ContentDetail identified only by patchId: getId returns it, and toString, equals and hashCode
 * all look at patchId alone, ignoring any ContentDetail state.
 */
package com.talvavia.entity;

import java.io.Serializable;

public class Patch extends ContentDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer patchId;

	public Integer getPatchId() {
		return patchId;
	}

	public void setPatchId(Integer patchId) {
		this.patchId = patchId;
	}

	@Override
	public String toString() {
		return "Patch [patchId=" + patchId + "]";
	}

	@Override
	public Integer getId() {
		return patchId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null patchId hashes to 31; patchId 5 gives 31 * 1 + 5 = 36.
		result = prime * result + ((patchId == null) ? 0 : patchId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a Patch; two Patches with null
		// patchId count as equal.
		if (getClass() != obj.getClass())
			return false;
		Patch other = (Patch) obj;
		if (patchId == null) {
			if (other.patchId != null)
				return false;
		} else if (!patchId.equals(other.patchId))
			return false;
		return true;
	}
}
