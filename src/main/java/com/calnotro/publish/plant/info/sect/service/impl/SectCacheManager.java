/*
 * Resolves a slash-separated path under a top sect to one Sect by walking parent-to-child links
 * through an in-memory list of every ISSU_SECT row. getSects builds that list from the database
 * only when the shared framework cache has no entry under the sect key, then stores it with a
 * lifetime, so findSectByPath normally reads memory only. Loading is synchronized on the
 * singleton, so a caller that waits for the lock finds the list the previous caller cached.
 */
package com.calnotro.publish.plant.info.sect.service.impl;

import com.calnotro.ec.common.config.Constants;
import com.calnotro.ec.search.spsort.SectProductIndexer;
import com.calnotro.framework.cache.Cache;
import com.calnotro.framework.cache.CacheHelper;
import com.calnotro.publish.plant.info.sect.entity.Sect;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Finds sects by their path. The sects (ISSU_SECT of the MySQL database, read over the connection
 * the other MySQL readers use) are cached for
 * Constants.CACHE_TYPE.SECT_CACHE_SECONDES.
 */
public class SectCacheManager {
	protected static final Logger log = Logger.getLogger(SectCacheManager.class);
	/**
	 * Created eagerly, so every caller shares this instance and the one cache handle below.
	 */
	private static final SectCacheManager instance = new SectCacheManager();

	private Cache cache = CacheHelper.getCache(Constants.CACHE_NAME);

	public static SectCacheManager getInstance() {
		return instance;
	}

	/**
	 * Walks from the top sect down the path's segments (e.g. "women/dress"); null when a segment
	 * matches no child.
	 */
	public Sect findSectByPath(Integer topSectId, String path) {
		// Null input returns before the sect list is loaded, so it never triggers a database read.
		if (topSectId == null || path == null)
			return null;
		List<Sect> sects = getSects();
		Integer parent = topSectId;
		Sect found = null;
		// Empty segments are skipped, so "/women//dress/" resolves like "women/dress"; a path with
		// no non-empty segment leaves found null and returns null. Example from top 1: first find
		// the child of 1 named "women", then the child of that sect named "dress".
		for (String segment : path.split("/")) {
			if (segment.length() == 0)
				continue;
			found = null;
			for (Sect sect : sects) {
				// Each segment is a linear scan of all sects; if two children share a path name,
				// the first in the list wins.
				if (parent.equals(sect.getParentId()) && segment.equals(sect.getPathName())) {
					found = sect;
					break;
				}
			}
			if (found == null)
				return null;
			parent = found.getId();
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	private synchronized List<Sect> getSects() {
		List<Sect> sects = (List<Sect>) cache.get(Constants.CACHE_TYPE.SECT_CACHE_PREFIX);
		// A hit hands every caller the same cached list instance.
		if (sects != null)
			return sects;
		sects = new ArrayList<Sect>();
		Connection con = null;
		try {
			con = SectProductIndexer.getConnection();
			Statement state = con.createStatement();
			ResultSet rs = state.executeQuery("select ID,PARENT_ID,PATH_NAME,EC_ID,SEARCH_KEYWORDS,TYPE_NAME,TYPE_ID from ISSU_SECT");
			while (rs.next()) {
				Sect sect = new Sect();
				sect.setId(rs.getInt(1));
				// JDBC getInt turns SQL NULL into 0, while getObject on the EC and type columns
				// keeps NULL as null.
				sect.setParentId(rs.getInt(2));
				sect.setPathName(rs.getString(3));
				sect.setEcId((Integer) rs.getObject(4));
				sect.setSearchKeywords(rs.getString(5));
				sect.setTypeName(rs.getString(6));
				sect.setTypeId((Integer) rs.getObject(7));
				sects.add(sect);
			}
			rs.close();
			state.close();
			// The list is cached only after every row has been read.
			cache.put(Constants.CACHE_TYPE.SECT_CACHE_PREFIX, sects, Constants.CACHE_TYPE.SECT_CACHE_SECONDES);
		} catch (Exception e) {
			// After a failure the rows read so far are returned uncached, so the next call queries
			// the database again.
			log.error("can not load the sects: " + e);
		} finally {
			// Runs after success and after failure alike, releasing the connection to the
			// indexer's helper.
			SectProductIndexer.closeConnection(con);
		}
		return sects;
	}
}
