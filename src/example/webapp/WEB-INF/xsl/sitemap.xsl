<?xml version="1.0" encoding="UTF-8"?>
<!-- lists the menu that MenuFilter puts on the request, as StylingServlet serializes it -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/response">
    <html><body><h1>Site map</h1><ul><xsl:apply-templates select="item[not(@hidden='yes')]"/></ul></body></html>
  </xsl:template>
  <xsl:template match="item">
    <li><a href="{@context-path}{@href}"><xsl:value-of select="normalize-space(text()[1])"/></a>
      <xsl:if test="item[not(@hidden='yes')]"><ul><xsl:apply-templates select="item[not(@hidden='yes')]"/></ul></xsl:if>
    </li>
  </xsl:template>
</xsl:stylesheet>
