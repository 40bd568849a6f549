package com.calnotro.framework.base.db;

import java.util.Date;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Data access over a DataSource; DatabaseWatchServlet asks it for the database server's clock.
 */
public class BaseDao {
	protected JdbcTemplate jdbcTemplate;

	public void setDataSource(DataSource dataSource) {
		// jdbcTemplate stays null until this is called; each call makes a new template.
		jdbcTemplate = new JdbcTemplate(dataSource);
	}

	/**
	 * The database server's clock.
	 */
	public Date getCurrentTime() {
		return jdbcTemplate.queryForObject("SELECT CURRENT_TIMESTAMP", Date.class);
	}

	/**
	 * Holds nothing to release.
	 */
	public void destroy() {
	}
}
