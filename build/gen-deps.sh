#!/bin/sh
# Regenerates build/deps/pom.xml (and build/deps/resolved.txt) from build/deps.txt.
# Run after editing build/deps.txt, then commit all three. Needs network (Maven Central).
set -e
cd "$(dirname "$0")/.."
V=1.0.30
REPO=${MAVEN_REPO_LOCAL:-$HOME/.m2/repository}
(cd "${TMPDIR:-/tmp}" && mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:get -Dartifact=io.get-coursier:interface:$V -Dtransitive=false)
java -cp "$REPO/io/get-coursier/interface/$V/interface-$V.jar" build/GenDeps.java build/deps.txt build/deps/pom.xml
