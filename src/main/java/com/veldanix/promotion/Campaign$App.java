package com.veldanix.promotion;

/**
 * One promoted app; fields mirror the XML tags CampaignParser reads, and displayCount is tracked
 * locally per campaign.
 */
public class Campaign$App {
		private String id;
		private String name;
		private String packageName;
		private String imageUrl;
		private int displayLimit;
		private int displayCount;
		private int order;
		private String videoUrl;
		private String headerImageUrl;
		private String logoImageUrl;
		private String playImageUrl;
		private int videoWidth;
		private int videoHeight;
		private String cacheImage;
		
		/**
		 * Back-reference to the owning campaign, fixed at construction.
		 */
		final Campaign campaign;
		
		public Campaign$App(Campaign campaign) {
			this.campaign = campaign;	
		}
		
		/**
		 * Leaves video fields null and sizes 0, so hasVideo returns false.
		 */
		public Campaign$App(Campaign campaign, String id, String name, String packageName, String imageUrl) {
			this.campaign = campaign;
			
			this.id = id;
			this.name = name;
			this.packageName = packageName;
			this.imageUrl = imageUrl;
		}
		
		public Campaign$App(Campaign campaign, String id, String name, String packageName, String imageUrl, String videoUrl, String headerImageUrl, String logoImageUrl, String playImageUrl, int videoWidth, int videoHeight) {
			this.campaign = campaign;
			
			this.id = id;
			this.name = name;
			this.packageName = packageName;
			this.imageUrl = imageUrl;
			this.videoUrl = videoUrl;
			this.headerImageUrl = headerImageUrl;
			this.logoImageUrl = logoImageUrl;
			this.playImageUrl = playImageUrl;
			this.videoWidth = videoWidth;
			this.videoHeight = videoHeight;
		}
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPackageName() {
			return packageName;
		}
		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}
		public String getImageUrl() {
			return imageUrl;
		}
		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
		public int getDisplayLimit() {
			return displayLimit;
		}
		public void setDisplayLimit(int displayLimit) {
			this.displayLimit = displayLimit;
		}
		public int getDisplayCount() {
			return displayCount;
		}
		public void setDisplayCount(int displayCount) {
			this.displayCount = displayCount;
		}
		public int getOrder() {
			return order;
		}
		public void setOrder(int order) {
			this.order = order;
		}
		public String getVideoUrl() {
			return videoUrl;
		}
		public void setVideoUrl(String videoUrl) {
			this.videoUrl = videoUrl;
		}
		public String getHeaderImageUrl() {
			return headerImageUrl;
		}
		public void setHeaderImageUrl(String headerImageUrl) {
			this.headerImageUrl = headerImageUrl;
		}
		public String getLogoImageUrl() {
			return logoImageUrl;
		}
		public void setLogoImageUrl(String logoImageUrl) {
			this.logoImageUrl = logoImageUrl;
		}
		public String getPlayImageUrl() {
			return playImageUrl;
		}
		public void setPlayImageUrl(String playImageUrl) {
			this.playImageUrl = playImageUrl;
		}
		public int getVideoWidth() {
			return videoWidth;
		}
		public void setVideoWidth(int videoWidth) {
			this.videoWidth = videoWidth;
		}
		public int getVideoHeight() {
			return videoHeight;
		}
		public void setVideoHeight(int videoHeight) {
			this.videoHeight = videoHeight;
		}
		
		/**
		 * Only a null videoUrl means no video; an empty string still counts as one.
		 */
		public boolean hasVideo() {
			return videoUrl != null;
		}

		public String getCacheImage() {
			return cacheImage;
		}

		public void setCacheImage(String cacheImage) {
			this.cacheImage = cacheImage;
		}
}
