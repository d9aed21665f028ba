#!/bin/sh
# Stand-in for the app's hosted backend: PostgreSQL (+PostGIS) and Parse Server 7.5 with the app's cloud code,
# REST on http://localhost:1337/parse/ (app id traverous), LiveQuery (CommentJourney) on ws://localhost:1337/parse.
# Idempotent: installs what is missing, starts what is not running, loads seed.json, returns. Stop: stop.sh.
# State, data, uploaded files and logs: /var/tmp/traverous-parse (the master key is in master.key there).
set -e
DIR=$(cd "$(dirname "$0")" && pwd)
STATE=/var/tmp/traverous-parse
PGPORT=5433
URL=http://localhost:1337/parse

health() { node -e "fetch('$URL/health').then(r => r.json()).then(j => process.exit(j.status == 'ok' ? 0 : 1), () => process.exit(1))"; }
wait_health() {
  i=0
  until health; do
    i=$((i + 1))
    if [ $i -gt 120 ] || ! kill -0 "$(cat $STATE/parse-server.pid)" 2>/dev/null; then
      echo "Parse Server did not start; see $STATE/parse-server.log" >&2; tail -20 $STATE/parse-server.log >&2; exit 1
    fi
    sleep 0.5
  done
}

if [ -f $STATE/parse-server.pid ] && kill -0 "$(cat $STATE/parse-server.pid)" 2>/dev/null; then
  wait_health; echo "Parse Server already running on $URL"; exit 0
fi

# What a fresh Debian machine lacks: PostgreSQL, PostGIS for its version, Node.js, the npm packages.
if ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
  apt-get update -q; DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
PGV=$(ls /usr/lib/postgresql | sort -n | tail -1)
PGBIN=/usr/lib/postgresql/$PGV/bin
if [ ! -f /usr/share/postgresql/$PGV/extension/postgis.control ]; then
  apt-get update -q; DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql-$PGV-postgis-3
fi
command -v node >/dev/null || { apt-get update -q; DEBIAN_FRONTEND=noninteractive apt-get install -y -q nodejs npm; }
[ -d "$DIR/node_modules/parse-server" ] || (cd "$DIR" && npm ci --no-audit --no-fund)

# Local secrets, made once: the master key and the database password.
mkdir -p $STATE; chmod 755 $STATE
[ -f $STATE/master.key ] || (umask 077; od -An -tx1 -N16 /dev/urandom | tr -d ' \n' > $STATE/master.key)
[ -f $STATE/db.pw ] || (umask 077; od -An -tx1 -N16 /dev/urandom | tr -d ' \n' > $STATE/db.pw; chown postgres $STATE/db.pw)

# A PostgreSQL cluster of our own (postgres refuses to run as root), on 127.0.0.1:$PGPORT.
PG="runuser -u postgres --"
if [ ! -f $STATE/pg/PG_VERSION ]; then
  rm -rf $STATE/pg; mkdir $STATE/pg; chown postgres:postgres $STATE/pg
  $PG $PGBIN/initdb -D $STATE/pg -U postgres --auth-local=peer --auth-host=scram-sha-256 --pwfile=$STATE/db.pw >/dev/null
fi
touch $STATE/postgres.log; chown postgres $STATE/postgres.log
if ! $PG $PGBIN/pg_ctl -D $STATE/pg status >/dev/null 2>&1; then
  $PG $PGBIN/pg_ctl -D $STATE/pg -l $STATE/postgres.log -w -o "-p $PGPORT -k $STATE/pg -c listen_addresses=127.0.0.1" start >/dev/null
fi
PSQL="$PG $PGBIN/psql -h $STATE/pg -p $PGPORT -v ON_ERROR_STOP=1 -qtA"
[ "$($PSQL -c "SELECT 1 FROM pg_database WHERE datname = 'traverous'")" = 1 ] || $PSQL -c "CREATE DATABASE traverous"
$PSQL -d traverous -c "SET client_min_messages = warning; CREATE EXTENSION IF NOT EXISTS postgis"

# Parse Server in the background; uploaded files go to $STATE/files (the FS files adapter works in the cwd).
cd $STATE
PARSE_SERVER_APPLICATION_ID=traverous \
PARSE_SERVER_MASTER_KEY=$(cat $STATE/master.key) \
PARSE_SERVER_DATABASE_URI="postgres://postgres:$(cat $STATE/db.pw)@127.0.0.1:$PGPORT/traverous" \
PARSE_SERVER_URL=$URL PARSE_SERVER_MOUNT_PATH=/parse PORT=1337 PARSE_SERVER_HOST=127.0.0.1 \
PARSE_SERVER_CLOUD=$DIR/cloud/main.js \
PARSE_SERVER_FILES_ADAPTER='{"module":"@parse/fs-files-adapter"}' \
PARSE_SERVER_START_LIVE_QUERY_SERVER=true PARSE_SERVER_LIVE_QUERY='{"classNames":["CommentJourney"]}' \
PARSE_SERVER_ENFORCE_PRIVATE_USERS=false PARSE_SERVER_ALLOW_CUSTOM_OBJECT_ID=true \
  setsid nohup node $DIR/node_modules/parse-server/bin/parse-server >> $STATE/parse-server.log 2>&1 < /dev/null &
echo $! > $STATE/parse-server.pid
wait_health

# Schema, ParseConfig defaults and the music seed (idempotent).
MASTER_KEY=$(cat $STATE/master.key) SERVER_URL=$URL node $DIR/seed.js $DIR/seed.json
echo "Parse Server running on $URL (logs: $STATE/parse-server.log)"
