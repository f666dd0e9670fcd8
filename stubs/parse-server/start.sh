#!/bin/bash
# Starts the local Parse Server for the AndroidParse tests (PostgreSQL from Debian, installed if
# missing); safe to run again. Run as root. Log: $PARSE_LOG (default /tmp/parse-server.log).
set -e
cd "$(dirname "$0")"
export PORT=${PORT:-1337}
url=http://127.0.0.1:$PORT/parse/health
log=${PARSE_LOG:-/tmp/parse-server.log}
up() { node -e "fetch('$url').then(r => process.exit(r.ok ? 0 : 1), () => process.exit(1))"; }
if up; then echo "parse-server already running on $url"; exit 0; fi

if ! command -v pg_ctlcluster >/dev/null || [ -z "$(pg_lsclusters -h)" ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
read -r ver cluster _ status _ <<< "$(pg_lsclusters -h | head -n1)"
[ "$status" = online ] || pg_ctlcluster "$ver" "$cluster" start
sql() { runuser -u postgres -- psql -qtAc "$1"; }
[ "$(sql "SELECT 1 FROM pg_roles WHERE rolname = 'parse'")" = 1 ] || sql "CREATE USER parse PASSWORD 'parse'"
[ "$(sql "SELECT 1 FROM pg_database WHERE datname = 'parse'")" = 1 ] || sql "CREATE DATABASE parse OWNER parse"

[ node_modules/.package-lock.json -nt package-lock.json ] || npm ci --no-audit --no-fund
setsid nohup node server.js >> "$log" 2>&1 < /dev/null &
for i in $(seq 60); do
    if up; then echo "parse-server running on $url"; exit 0; fi
    sleep 1
done
echo "parse-server did not answer on $url within 60 s; see $log" >&2
exit 1
