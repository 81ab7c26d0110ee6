/*
 * Gson model of the flush reply: the outer object's data field holds a nested AdResponse, and the
 * nested object carries the id lists and the ads.
 */
package model;

import java.util.List;

/**
 * The flush reply: {"head":{...},"data":{"adIds":[..],"expiredIds":[..],"flushAds":[AdvertBean..]}}.
 */
public class AdResponse {
	private AdResponse data;
	private List<Integer> adIds;
	private List<Integer> expiredIds;
	private List<AdvertBean> flushAds;

	public AdResponse getData() { return data; }
	public List<Integer> getAdIds() { return adIds; }
	public List<Integer> getExpiredIds() { return expiredIds; }
	public List<AdvertBean> getFlushAds() { return flushAds; }
}
