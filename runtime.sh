#!/usr/bin/env bash
# Lays out the Eclipse runtime under target/runtime from what `mvn package` left in target/, then launches it.
#   ./runtime.sh        starts the plug-in's application with the example bundle (again whenever it exits with 23, a workbench restart)
#   ./runtime.sh test   runs the tests inside the runtime (the test fragment in target/test-classes)
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
R=$T/runtime
mode=${1:-run}
rm -rf "$R"
mkdir -p "$R/plugins" "$R/configuration" "$T/wrapped"

# Jars without Bundle-SymbolicName are wrapped into bundles with bnd.
wrap() { # jar -> prints the bundle to use
  local jar=$1 name art ver bsn out
  name=$(basename "$jar" .jar); art=${name%-*}; ver=${name##*-}
  bsn=$art; [ "$art" = batik-css ] && bsn=org.apache.batik.css
  out=$T/wrapped/$bsn-$ver.jar
  if [ ! -f "$out" ]; then
    printf 'Export-Package: *;version=%s\nImport-Package: *;resolution:=optional\n' "$ver" > "$T/wrapped/$bsn.bnd"
    java -jar "$T"/tools/biz.aQute.bnd-*.jar wrap -b "$bsn" -v "$ver" -p "$T/wrapped/$bsn.bnd" -o "$out" "$jar" >&2
  fi
  echo "$out"
}

jars=("$T"/deps/*.jar "$T"/com.ibm.collaboration.realtime.ui-*.jar)
[ "$mode" = test ] && jars+=("$T"/test-deps/*.jar)
entries=()
for jar in "${jars[@]}"; do
  name=$(basename "$jar" .jar)
  case $name in
    org.eclipse.osgi-*) cp "$jar" "$R/plugins/org.eclipse.osgi_${name#org.eclipse.osgi-}.jar"; continue;;
  esac
  unzip -p "$jar" META-INF/MANIFEST.MF | grep '^Bundle-SymbolicName' >/dev/null || jar=$(wrap "$jar") # no -q: an early exit fails the pipe
  case $name in
    org.apache.felix.scr-*) mark=@1:start;;
    org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) mark=@2:start;;
    org.eclipse.core.runtime-*) mark=@start;;
    *) mark=;;
  esac
  entries+=("reference:file:$jar$mark")
done
[ "$mode" = test ] && entries+=("reference:file:$T/test-classes/")
[ "$mode" = test ] || entries+=("reference:file:$T/example-classes/") # the example bundle (examples/)

{
  echo "osgi.bundles=$(IFS=,; echo "${entries[*]}")"
  echo "osgi.bundles.defaultStartLevel=4"
  echo "org.osgi.framework.system.capabilities.extra=eclipse.swt;image.format=svg;version:Version=1.0"
} > "$R/configuration/config.ini"

# The SWT browser's getCookie (used by the SAML sign-in) frees WebKit's GList of cookies as a GSList,
# which corrupts GLib's slice allocator; with plain malloc the same frees are right.
export G_SLICE=always-malloc

launch() {
  java -jar "$T"/tools/org.eclipse.equinox.launcher-*.jar -install "$R" -configuration "$R/configuration" \
    -consoleLog -nosplash "$@"
}

if [ "$mode" = test ]; then
  rm -rf "$T/test-workspace"
  export PATH=$T/test-bin:$PATH # where tests put programs that the code runs by name
  launch -data "$T/test-workspace" -application com.ibm.collaboration.realtime.ui.tests \
    -product com.ibm.collaboration.realtime.ui.product
else
  while true; do
    code=0
    launch -data "$T/workspace" -application com.ibm.collaboration.realtime.ui.application \
      -product com.ibm.collaboration.realtime.ui.product || code=$?
    [ "$code" -eq 23 ] || exit "$code"
  done
fi
