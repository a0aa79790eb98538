<?xml version="1.0" encoding="UTF-8"?>
<!-- prints the greeting parameter when set, then copies the serialized attribute -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" omit-xml-declaration="yes"/>
  <xsl:param name="greeting"/>
  <xsl:template match="/">
    <xsl:if test="$greeting"><p><xsl:value-of select="$greeting"/></p></xsl:if>
    <xsl:copy-of select="."/>
  </xsl:template>
</xsl:stylesheet>
