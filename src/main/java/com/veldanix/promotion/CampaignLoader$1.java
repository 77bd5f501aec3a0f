package com.veldanix.promotion;

/**
 * Background task: download, parse, sync with preferences, then notify.
 */
class CampaignLoader$1 implements Runnable {
			final CampaignLoader loader;

			CampaignLoader$1(CampaignLoader loader) {
				this.loader = loader;
			}

			public void run() {
				String content = loader.downloadText(loader.url);
				if(content != null) {
					CampaignParser parser = new CampaignParser(content);
					Campaign campaign = parser.parse();
					if(campaign != null) {
						campaign.synchronizeWithPreferences(loader.activity.get());
						// The listener runs on the worker thread, not the UI thread.
						loader.listener.onCampaignLoaded(campaign);
					} else {
						// Status 2 means the text arrived but parsing failed.
						loader.listener.onCampaignFailedToLoad(2);
					}
				} else {
					// Status 1 means the download failed.
					loader.listener.onCampaignFailedToLoad(1);
				}
			}
		}
