#!/usr/bin/env bash
# Installs MariaDB from Debian's packages when it is missing, starts it, and creates the databases
# sms (the program's) and sms_test (the tests'), both with user sms / sms and the schema loaded.
# Run as root. An existing database is dropped and made anew.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb -e 'select 1' >/dev/null 2>&1; then
  service mariadb start
fi
for d in ${*:-sms sms_test}; do
  mariadb -e "DROP DATABASE IF EXISTS $d; CREATE DATABASE $d DEFAULT CHARACTER SET utf8mb4;
    CREATE USER IF NOT EXISTS 'sms'@'localhost' IDENTIFIED BY 'sms'; GRANT ALL ON $d.* TO 'sms'@'localhost';"
  mariadb "$d" < schema.sql
done
