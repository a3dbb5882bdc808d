#!/usr/bin/env bash
# Stand-in for the shop's server: MariaDB from Debian's packages on this machine. Installs it where
# it is missing, starts it, and makes the database, the account and the tables (shop.sql) that
# TypeApp.typeCompany names; the account's password is Global.encrypt of passwordWeb (Base64).
set -eu
here=$(cd "$(dirname "$0")" && pwd)
typeApp="$here/../../src/main/java/com/taldavik/shoplibs/TypeApp.java"
get() { sed -n "s/.* $1 = \"\(.*\)\";.*/\1/p" "$typeApp"; }
database=$(get databaseWeb); user=$(get usernameWeb); password=$(printf %s "$(get passwordWeb)" | base64)
if ! command -v mariadbd >/dev/null; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -uroot <<SQL
create database if not exists $database;
create user if not exists '$user'@'%' identified by '$password';
grant all on $database.* to '$user'@'%';
SQL
mariadb -uroot "$database" < "$here/shop.sql"
echo "shop server ready: database $database, account $user"
