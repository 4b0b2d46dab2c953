#!/usr/bin/env bash
# Starts one program in the foreground: scripts/start.sh apps|center|kfchat|wechat|webapi
# (deleting the `proc` file it writes in the module's folder stops it).
set -euo pipefail
cd "$(dirname "$0")/.."
case "${1:-}" in
  apps) main=com.obbedex.housekeeping.apps.HouseApps ;;
  center) main=com.obbedex.housekeeping.center.app.HouseKeepCenterApp ;;
  kfchat) main=com.obbedex.housekeeping.kfchat.app.KFChatApp ;;
  wechat) main=com.obbedex.housekeeping.wechat.app.HKWechatApp ;;
  webapi) main=com.obbedex.housekeeping.webapi.HKWebMgrApp ;;
  *) echo "usage: $0 apps|center|kfchat|wechat|webapi" >&2; exit 2 ;;
esac
scripts/services.sh
mvn -B -q -ntp -pl "$1" -am -DskipTests install
cd "$1"
mvn -B -q -ntp dependency:build-classpath -Dmdep.outputFile=target/cp.txt
exec java -cp "target/classes:$(cat target/cp.txt)" "$main"
