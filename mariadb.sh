#!/usr/bin/env bash
set -e
cd "$(dirname "$0")"
[ -x /usr/sbin/mariadbd ] || { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server; }
pgrep -x mariadbd >/dev/null || service mariadb start
mariadb -e "DROP DATABASE IF EXISTS metrics; CREATE DATABASE metrics; CREATE USER IF NOT EXISTS metrics@localhost IDENTIFIED BY 'metrics'; GRANT ALL ON metrics.* TO metrics@localhost;"
mariadb metrics < persist/src/main/resources/schema.sql
