/*
 * Serializable bean for a product as sent by the product list, the product details, and the patch
 * and document lists. In the patch and document lists the server nests the patches or docs inside
 * products, and ContentServiceImpl flattens them into one list. Summaries and details are matched
 * by equals on productId alone.
 */
package com.talvavia.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One product with its patches, documents and comparison figures; identity rests only on productId.
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer productId;
	private String name;
	private String content;
	private String groupName;
	/**
	 * The lists start empty and stay empty when the key is absent. A setter may still put null
	 * here, and flatten then skips the product.
	 */
	private List<Patch> patches = new ArrayList<Patch>();
	private List<Doc> docs = new ArrayList<Doc>();
	/**
	 * Comparison figures are primitive ints, so an absent value reads as 0 and cannot be told
	 * apart from a real zero.
	 */
	private int firewall;
	private int vpn;
	private int ips;
	private int utm;
	private int fe;
	private int ge;
	private int sfp;
	private int sfpPlus;

	public Product() {
	}

	public Integer getProductId() {
		return productId;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<Patch> getPatches() {
		return patches;
	}

	public void setPatches(List<Patch> patches) {
		this.patches = patches;
	}

	public List<Doc> getDocs() {
		return docs;
	}

	public void setDocs(List<Doc> docs) {
		this.docs = docs;
	}

	public int getFirewall() {
		return firewall;
	}

	public void setFirewall(int firewall) {
		this.firewall = firewall;
	}

	public int getVpn() {
		return vpn;
	}

	public void setVpn(int vpn) {
		this.vpn = vpn;
	}

	public int getIps() {
		return ips;
	}

	public void setIps(int ips) {
		this.ips = ips;
	}

	public int getUtm() {
		return utm;
	}

	public void setUtm(int utm) {
		this.utm = utm;
	}

	public int getFe() {
		return fe;
	}

	public void setFe(int fe) {
		this.fe = fe;
	}

	public int getGe() {
		return ge;
	}

	public void setGe(int ge) {
		this.ge = ge;
	}

	public int getSfp() {
		return sfp;
	}

	public void setSfp(int sfp) {
		this.sfp = sfp;
	}

	public int getSfpPlus() {
		return sfpPlus;
	}

	public void setSfpPlus(int sfpPlus) {
		this.sfpPlus = sfpPlus;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Built from productId alone, matching equals; a product without an id hashes to 31.
		result = prime * result + ((productId == null) ? 0 : productId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class check, so a subclass instance is never equal to a Product; two products that
		// both have a null id are equal.
		if (getClass() != obj.getClass())
			return false;
		Product other = (Product) obj;
		if (productId == null) {
			if (other.productId != null)
				return false;
		} else if (!productId.equals(other.productId))
			return false;
		return true;
	}
}
