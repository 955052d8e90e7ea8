#!/usr/bin/env bash
# The project's test command. The MySQL tests need a MariaDB server on this machine, so first:
# - install Debian's mariadb-server when it is missing (apt-get update first);
# - start it when it does not answer (Debian's configuration binds it to 127.0.0.1);
# - create the test database sapphire_test and the user sapphire, password sapphire.
# Then Maven builds the library and runs every test; extra arguments go to Maven.
set -euo pipefail
cd "$(dirname "$0")/.."

if [ ! -x /usr/sbin/mariadbd ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server
fi
if ! mariadb-admin ping --silent >/dev/null 2>&1; then
    service mariadb start
fi
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS sapphire_test;
CREATE USER IF NOT EXISTS 'sapphire'@'%' IDENTIFIED BY 'sapphire';
GRANT ALL PRIVILEGES ON sapphire_test.* TO 'sapphire'@'%';
SQL
mvn -B test "$@"
