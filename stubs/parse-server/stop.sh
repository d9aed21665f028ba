#!/bin/sh
# Stops what start.sh started: Parse Server, then its PostgreSQL cluster (data stays in /var/tmp/traverous-parse).
STATE=/var/tmp/traverous-parse
if [ -f $STATE/parse-server.pid ]; then
  PID=$(cat $STATE/parse-server.pid)
  if kill "$PID" 2>/dev/null; then
    while kill -0 "$PID" 2>/dev/null; do sleep 0.2; done
  fi
  rm -f $STATE/parse-server.pid
fi
if [ -f $STATE/pg/postmaster.pid ]; then
  runuser -u postgres -- /usr/lib/postgresql/$(cat $STATE/pg/PG_VERSION)/bin/pg_ctl -D $STATE/pg -m fast -w stop >/dev/null
fi
echo "Parse Server and its PostgreSQL stopped"
