#!/usr/bin/env bash
# Builds the project and runs all tests, after installing (Debian packages, when missing) and
# starting on loopback what the tests need: MariaDB, memcached and squid.
set -e
cd "$(dirname "$0")"

need=""
command -v mariadbd >/dev/null || need="$need mariadb-server"
command -v memcached >/dev/null || need="$need memcached"
command -v squid >/dev/null || need="$need squid"
if [ -n "$need" ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need >/dev/null
fi

if ! mysqladmin ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	(mysqld_safe --bind-address=127.0.0.1 >/dev/null 2>&1 &)
	for i in $(seq 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -e "CREATE DATABASE IF NOT EXISTS calnotro CHARACTER SET utf8mb4;
	CREATE USER IF NOT EXISTS 'calnotro'@'localhost' IDENTIFIED BY 'calnotro';
	CREATE USER IF NOT EXISTS 'calnotro'@'127.0.0.1' IDENTIFIED BY 'calnotro';
	GRANT ALL ON calnotro.* TO 'calnotro'@'localhost';
	GRANT ALL ON calnotro.* TO 'calnotro'@'127.0.0.1';"

mysql --default-character-set=utf8mb4 calnotro < src/main/resources/db/mysql-schema.sql
mysql --default-character-set=utf8mb4 calnotro < sample/mysql-sample.sql

listening() { (echo > "/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

listening 11211 || memcached -d -u memcache -l 127.0.0.1 -p 11211

if ! listening 80; then
	for i in $(seq 30); do pgrep -x squid >/dev/null || break; sleep 1; done
	squid -f "$PWD/conf/squid.conf"
	for i in $(seq 30); do listening 80 && break; sleep 1; done
fi

mvn -B test
