#!/bin/sh
# Makes the stand-in servers' self-signed certificate (for every name in stubs/hosts) and a trust
# store that trusts it: sh stubs/certs.sh OUTDIR. Run by the build; nothing it makes is committed.
set -eu
out=$1
[ -f "$out/truststore.p12" ] && exit 0
mkdir -p "$out"
dir=$(dirname "$0")
san=$(awk '{for (i = 2; i <= NF; i++) print "dns:" $i}' "$dir/hosts" | paste -sd, -)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
  -ext "SAN=$san" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -alias standin -keystore "$out/server.p12" -storepass changeit -file "$out/server.crt"
keytool -importcert -noprompt -alias standin -file "$out/server.crt" -keystore "$out/truststore.p12" \
  -storetype PKCS12 -storepass changeit
