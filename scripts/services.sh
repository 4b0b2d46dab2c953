#!/usr/bin/env bash
# Installs (when missing) and starts MariaDB and Redis on 127.0.0.1, creates the database and loads the schema
# files the modules ship (*/src/main/resources/schema/*.sql), and the database gomertech (stand-in for Gomertech's
# Oracle database) from */src/main/resources/schema-gomertech/*.sql. Also installs slice2java, which the build uses.
set -euo pipefail
cd "$(dirname "$0")/.."
need=()
command -v mariadbd >/dev/null 2>&1 || [ -x /usr/sbin/mariadbd ] || need+=(mariadb-server)
command -v redis-server >/dev/null 2>&1 || need+=(redis-server)
command -v slice2java >/dev/null 2>&1 || need+=(zeroc-ice-compilers)
if [ ${#need[@]} -gt 0 ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq "${need[@]}" >/dev/null
fi
if ! redis-cli -h 127.0.0.1 ping >/dev/null 2>&1; then
  redis-server --bind 127.0.0.1 --port 6379 --daemonize yes --save '' --appendonly no >/dev/null
fi
if ! mysqladmin --protocol=socket ping >/dev/null 2>&1; then
  mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
  [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql >/dev/null
  (mariadbd --user=mysql --bind-address=127.0.0.1 --port=3306 >/tmp/mariadb.log 2>&1 &)
  for i in $(seq 1 60); do mysqladmin --protocol=socket ping >/dev/null 2>&1 && break; sleep 1; done
fi
for i in $(seq 1 30); do redis-cli -h 127.0.0.1 ping >/dev/null 2>&1 && break; sleep 1; done
mysql --protocol=socket <<'SQL'
CREATE DATABASE IF NOT EXISTS housekeeping DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'hk'@'127.0.0.1' IDENTIFIED BY 'hk';
CREATE USER IF NOT EXISTS 'hk'@'localhost' IDENTIFIED BY 'hk';
GRANT ALL ON housekeeping.* TO 'hk'@'127.0.0.1';
GRANT ALL ON housekeeping.* TO 'hk'@'localhost';
CREATE DATABASE IF NOT EXISTS gomertech DEFAULT CHARACTER SET utf8mb4;
GRANT ALL ON gomertech.* TO 'hk'@'127.0.0.1';
GRANT ALL ON gomertech.* TO 'hk'@'localhost';
SQL
for f in */src/main/resources/schema/*.sql; do
  [ -e "$f" ] && mysql --protocol=socket housekeeping < "$f"
done
cat */src/main/resources/schema-gomertech/*.sql | mysql --protocol=socket gomertech
echo "services: MariaDB 127.0.0.1:3306 (housekeeping and gomertech, user hk/hk), Redis 127.0.0.1:6379"
