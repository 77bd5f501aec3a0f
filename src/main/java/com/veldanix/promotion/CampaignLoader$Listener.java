package com.veldanix.promotion;

/**
 * Status values come from CampaignLoader$1: 1 download, 2 parse.
 */
public interface CampaignLoader$Listener {
		void onCampaignLoaded(Campaign campaign);

		void onCampaignFailedToLoad(int status);
	}
