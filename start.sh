#!/usr/bin/env bash
# Starts the Eclipse IDE workbench with the cyderix plug-in, pointed at the stand-ins of stubs/.
# Build first with the README's test command (or: mvn -B -f stubs/pom.xml package && mvn -B verify -DskipTests).
# Usage: ./start.sh [workspace folder]   (default: ./workspace)
set -eu
cd "$(dirname "$0")"
here=$(pwd)
ws=${1:-$here/workspace}
stubs=$here/stubs/target/cyderix-stubs.jar
[ -f target/osgi/configuration/config.ini ] && [ -f "$stubs" ] || { echo "build first (see README)" >&2; exit 1; }
log=$(mktemp -d)
export PATH="$here/stubs/bin:$PATH" CYDERIX_BROWSER_LOG="$log/browser.log"
java -cp "$stubs" cyderix.stubs.TranslatorStub > "$log/translator.log" 2>&1 &
pids=$!
java -cp "$stubs" cyderix.stubs.CyderixServer stubs/example.sql > "$log/server.log" 2>&1 &
pids="$pids $!"
java -cp "$stubs" cyderix.stubs.LibraryRepository stubs/libraries.json > "$log/libs.log" 2>&1 &
pids="$pids $!"
java -cp "$stubs" cyderix.stubs.LicenseServer > "$log/license.log" 2>&1 &
pids="$pids $!"
trap 'kill $pids 2>/dev/null' EXIT
port() { for _ in $(seq 50); do p=$(sed -n 's/^listening on //p' "$1"); [ -n "$p" ] && { echo "$p"; return; }; sleep 0.2; done; echo "stand-in did not start: $1" >&2; exit 1; }
translator=$(port "$log/translator.log")
server=$(port "$log/server.log")
libs=$(port "$log/libs.log")
license=$(port "$log/license.log")
echo "Cyderix server stand-in: BIZ url http://127.0.0.1:$server/ (agency DEMO, user ADMIN, password admin)"
echo "Open In Browser writes its URLs to $CYDERIX_BROWSER_LOG"
mkdir -p "$log/cfg" && cp target/osgi/configuration/config.ini "$log/cfg/"
run=()
[ -n "${DISPLAY:-}" ] || run=(xvfb-run -a -s "-screen 0 1280x1024x24")
"${run[@]}" java -Dcyderix.translator.url="http://127.0.0.1:$translator/" -Dcyderix.cloud.url="http://127.0.0.1:$server/" \
  -Dcyderix.lib.url="http://127.0.0.1:$libs/" \
  -Dcyderix.license.url="http://127.0.0.1:$license/" \
  -Dlog4j2.loggerContextFactory=org.apache.logging.log4j.simple.SimpleLoggerContextFactory \
  -jar /usr/share/java/equinox-launcher.jar -clean -configuration "$log/cfg" -data "$ws" \
  -application org.eclipse.ui.ide.workbench -nosplash -consoleLog
