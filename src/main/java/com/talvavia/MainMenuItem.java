/*
 * Lists the main menu targets, each with an inactive and an active drawable id that MainMenu picks
 * by selection; every constant passes the same drawable for both.
 */
package com.talvavia;

/**
 * 
 * This enum represents the Main Menu and contains the ressource ids of all images
 * 
 */
public enum MainMenuItem {
	STARTPAGE(R.drawable.logo_gp_sm, R.drawable.logo_gp_sm), PRODUCTS(R.drawable.produkte, R.drawable.produkte), MY_TALVAVIA(
			R.drawable.vertraege, R.drawable.vertraege), NEWS(R.drawable.news, R.drawable.news), SUPPORT(
			R.drawable.support, R.drawable.support), SETTINGS(R.drawable.einstellungen, R.drawable.einstellungen), PARTNERSEARCH(
			R.drawable.partnersuche, R.drawable.partnersuche);

	private int ressourceIdActive, ressourceIdInActive;

	/**
	 * Takes the inactive id first, then the active one.
	 */
	private MainMenuItem(int ressourceIdInActive, int ressourceIdActive) {
		this.ressourceIdActive = ressourceIdActive;
		this.ressourceIdInActive = ressourceIdInActive;
	}

	public int getRessourceIdActive() {
		return ressourceIdActive;
	}

	/**
	 * The setters change the constant itself, so a new id applies wherever that item is used in
	 * the process.
	 */
	public void setRessourceIdActive(int ressourceIdActive) {
		this.ressourceIdActive = ressourceIdActive;
	}

	public int getRessourceIdInActive() {
		return ressourceIdInActive;
	}

	public void setRessourceIdInActive(int ressourceIdInActive) {
		this.ressourceIdInActive = ressourceIdInActive;
	}
}
