package com.lemon.sz.entity;

import java.util.List;

/**
 * Groups four typed result lists, one each for SearchUserEntity, RecommendEntity,
 * SearchTopicEntity and SearchCircleEntity. Each list is null until assigned, so readers check for
 * null before iterating.
 */
public class SearchEntity {
	public List<SearchUserEntity> USERLIST;
	public List<RecommendEntity> RECOMMENDEDLIST;
	public List<SearchTopicEntity> TOPICLIST;
	public List<SearchCircleEntity> CIRCLELIST;
}
