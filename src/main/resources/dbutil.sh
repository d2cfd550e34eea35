#!/bin/bash
# Configuration database utility of the management server.
#
# usage: dbutil.sh version
#   Prints the version number of the database server; exits 0 only when the database answers.
# The database is given by PGHOST, PGPORT, PGDATABASE, PGUSER and PGPASSWORD.

case "$1" in
version)
	PGCONNECT_TIMEOUT=10 exec psql -h "$PGHOST" -p "$PGPORT" -U "$PGUSER" -d "$PGDATABASE" -w \
		-tAc "SHOW server_version_num"
	;;
*)
	echo "usage: $0 version" >&2
	exit 2
	;;
esac
