#!/usr/bin/env bash
# Installs MariaDB (and the fonts that the check code image needs) where missing, starts MariaDB where
# it is not running, creates the database and the account named in config/system.properties, and
# loads db/pallas.sql anew.
set -euo pipefail
cd "$(dirname "$0")/.."
PROPS=src/main/resources/config/system.properties
prop() { grep -E "^$1=" "$PROPS" | head -1 | cut -d= -f2-; }
DB_NAME=$(prop url | sed -E 's#^jdbc:mysql://[^/]+/([^?]+).*#\1#')
DB_USER=$(prop account)
DB_PASS=$(prop password)

need=()
command -v mariadbd >/dev/null 2>&1 || [ -x /usr/sbin/mariadbd ] || need+=(mariadb-server)
command -v fc-list >/dev/null 2>&1 && [ -n "$(fc-list 2>/dev/null)" ] || need+=(fontconfig fonts-dejavu-core)
if [ ${#need[@]} -gt 0 ]; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -q
	apt-get install -y -q "${need[@]}"
fi

sql() {
	if mariadb -uroot -e "select 1" >/dev/null 2>&1; then mariadb -uroot "$@"; else mariadb -uroot -h127.0.0.1 "$@"; fi
}
alive() { mariadb-admin -uroot ping >/dev/null 2>&1 || mariadb-admin -uroot -h127.0.0.1 ping >/dev/null 2>&1; }

if ! alive; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld 2>/dev/null || true
	service mariadb start >/dev/null 2>&1 || start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
	for _ in $(seq 1 60); do alive && break; sleep 1; done
	alive || { echo "MariaDB did not start" >&2; exit 1; }
fi

sql <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_NAME\` DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASS';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASS';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON \`$DB_NAME\`.* TO '$DB_USER'@'127.0.0.1';
FLUSH PRIVILEGES;
SQL
sql "$DB_NAME" < db/pallas.sql
echo "database $DB_NAME loaded"
