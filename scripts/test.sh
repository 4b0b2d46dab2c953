#!/usr/bin/env bash
# Builds every module and runs every test: starts MariaDB and Redis first (scripts/services.sh).
set -euo pipefail
cd "$(dirname "$0")/.."
scripts/services.sh
mvn -B -ntp install
