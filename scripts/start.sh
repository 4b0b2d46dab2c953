#!/usr/bin/env bash
# Starts one program in the foreground: scripts/start.sh apps|center|kfchat|wechat|webapi
# (deleting the `proc` file it writes in the module's folder stops it). First it starts the outside services'
# stand-ins (stubs/) in the background where their port is free; each logs to stubs/<class>.log.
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
for s in OutsideStandIn:18600 CmbBankStandIn:18700; do
  if ! (exec 3<>"/dev/tcp/127.0.0.1/${s#*:}") 2>/dev/null; then
    nohup java -cp "target/classes:$(cat target/cp.txt)" "com.obbedex.standin.${s%:*}" >"../stubs/${s%:*}.log" 2>&1 &
    echo $! >"../stubs/${s%:*}.pid"
  fi
done
exec java -cp "target/classes:$(cat target/cp.txt)" "$main"
