#!/usr/bin/env bash
# Builds and signs the viewer jar, prepares a sample folder in target/viewer, serves it with the
# document-server stand-in on 127.0.0.1:PORT and starts the viewer applet in javaws.
# Usage: ./start-viewer.sh [PORT] [VIEW_MODE]  (VIEW_MODE 1 pages of one document, 2 documents, 3 both)
set -euo pipefail
cd "$(dirname "$0")"
PORT=${1:-8642}
MODE=${2:-3}
DIR=target/viewer
mvn -q -B package -Dmaven.test.skip=true
mkdir -p "$DIR"
cp target/niplj-1.0-SNAPSHOT.jar "$DIR/viewer.jar"
# the applet asks for all permissions, so its jar is signed, with a self-signed key made here
[ -f target/viewer.jks ] || keytool -genkeypair -keystore target/viewer.jks -storepass viewer -keypass viewer \
  -alias viewer -dname CN=viewer -keyalg RSA -validity 3650 >/dev/null 2>&1
jarsigner -keystore target/viewer.jks -storepass viewer "$DIR/viewer.jar" viewer >/dev/null
java -Djava.awt.headless=true -cp target/classes docserver.SampleFolder "$DIR"
URL=http://127.0.0.1:$PORT
DOCS=$(ls "$DIR" | grep -ciE '\.(tif|tiff|bmp|jpg|jpeg|gif|pcx|dcx)$')
cat > "$DIR/viewer.jnlp" <<EOF
<?xml version="1.0" encoding="UTF-8"?>
<jnlp spec="1.0+" codebase="$URL/" href="viewer.jnlp">
  <information><title>Annotation viewer</title><vendor>NIPLJ</vendor></information>
  <security><all-permissions/></security>
  <resources><j2se version="1.8+"/><jar href="viewer.jar" main="true"/></resources>
  <applet-desc name="viewer" main-class="com.garlevel.applet.AnnotationBase.EditableAnnotationApplet" width="1270" height="860">
    <param name="ImageURL" value="$URL/?docname=letter.tif"/>
    <param name="IniURL" value="$URL/annotations/?docname=letter.tif"/>
    <param name="SaveAnnotation" value="$URL/annotations/?docname=letter.tif"/>
    <param name="ImageStampURL" value="$URL/stamps/approved.bmp"/>
    <param name="UserID" value="${USER:-viewer}"/>
    <param name="Applet_View_Mode" value="$MODE"/>
    <param name="SingleDoc_ThumbNail_URL" value="$URL/?docname=letter.tif&amp;thumbnail=1"/>
    <param name="MultiDoc_ThumbNail_URL" value="$URL/?thumbnail=1"/>
    <param name="MultiDoc_ThumbNailInfo_URL" value="$URL/"/>
    <param name="MultiDoc_No_Of_ThumbNails" value="$DOCS"/>
  </applet-desc>
</jnlp>
EOF
java -Djava.awt.headless=true -cp target/classes docserver.DocumentServer "$PORT" "$DIR" &
SERVER=$!
trap 'kill $SERVER' EXIT
sleep 1
javaws -Xnofork -Xtrustall "$URL/viewer.jnlp"
