<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE helpset PUBLIC "-//Sun Microsystems Inc.//DTD JavaHelp HelpSet Version 2.0//EN" "http://java.sun.com/products/javahelp/helpset_2_0.dtd">
<!-- Help set of the admin tool (XCNF-Developer), opened by MainFrame's menu "Hilfe > XDeveloper-Hilfe". -->
<helpset version="2.0">
  <title>XCNF-Developer Hilfe</title>
  <maps>
    <homeID>xdev</homeID>
    <mapref location="map.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Inhalt</label>
    <type>javax.help.TOCView</type>
    <data>toc.xml</data>
  </view>
</helpset>
