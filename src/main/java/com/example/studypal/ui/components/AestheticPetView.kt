/*
 * Renders an animated study pet: a rotating quote bubble above, a circular stage holding a
 * canvas-drawn character, and a name and level pill below. AestheticPetView owns all time-based
 * and tap state and turns the animation values and timer flag into plain arguments for
 * drawPetCharacter. drawPetCharacter paints the character back to front in a fixed order, so later
 * shapes cover earlier ones. A tap sets a heart flag and an override quote and calls the caller's
 * callback; a delayed effect clears both after 1.5 seconds. The quote index advances on its own
 * coroutine, which restarts whenever the timer flag flips.
 */
package com.example.studypal.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.studypal.model.FocusPet
import com.example.studypal.model.PetAccessory
import com.example.studypal.model.PetMood
import com.example.studypal.model.PetType
import kotlinx.coroutines.delay

/**
 * pet supplies the type, name, level, mood and accessory that are drawn. isTimerRunning both
 * restarts the quote rotation and switches on the desk drawn in front of the pet.
 */
@Composable
fun AestheticPetView(
    pet: FocusPet,
    isTimerRunning: Boolean,
    onPetTapped: () -> Unit,
    modifier: Modifier = Modifier
) {
    // One infinite transition drives both the bobbing offset and the blink value, so both run for
    // as long as this composable stays in the composition.
    val infiniteTransition = rememberInfiniteTransition(label = "petAnimation")

    // 1. Up and Down Floating/Bobbing Motion
    val yOffset by infiniteTransition.animateFloat(
        initialValue = -4f,
        targetValue = 4f,
        animationSpec = infiniteRepeatable(
            animation = tween(1800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "float"
    )

    // 2. Blinking Animation Frame
    val blinkFrame by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                // The keyframes hold 1 until 3200 ms, dip linearly to 0.1 at 3350 ms and return to
                // 1 at 3500 ms. With the 0.3 threshold used below, the value is under 0.3 from
                // about 3317 ms to 3383 ms, so the eyes close for roughly 67 ms in each 3.5 second
                // cycle.
                durationMillis = 3500
                1f at 0
                1f at 3200
                0.1f at 3350
                1f at 3500
            },
            repeatMode = RepeatMode.Restart
        ),
        label = "blink"
    )

    // Tap feedback state: heart and temporary quote
    var showHeart by remember { mutableStateOf(false) }
    // While tapQuote is non-null it takes the place of the rotating quote in the bubble; only the
    // heart's delayed effect sets it back to null.
    var tapQuote by remember { mutableStateOf<String?>(null) }

    // Motivational quotes
    val quotes = remember(pet.type) {
        // The list content does not depend on pet.type, though the key rebuilds it when the type
        // changes. Its size, 5, is the modulus for quoteIndex.
        listOf(
            "Algebra is tough, but you are tougher! ✨",
            "Mochi is proud of you! Keep focusing 📚",
            "Deep focus mode: Top student champion! 🏆",
            "Take a deep breath. We got this! 🌸",
            "One step closer to straight A's! ⭐"
        )
    }

    // 3. Auto-cycling quotes, restarted whenever the timer state changes
    var quoteIndex by remember { mutableIntStateOf(0) }
    // Keyed on isTimerRunning, so flipping the timer cancels this loop and starts a new one.
    // quoteIndex keeps its value, but the next advance waits a fresh 12 seconds. The loop ends
    // only when the composable leaves the composition.
    LaunchedEffect(isTimerRunning) {
        while (true) {
            delay(12000) // Display next motivational quote every 12 seconds
            // Wraps around the list: from index 4 of the five quotes, (4 + 1) % 5 gives 0.
            quoteIndex = (quoteIndex + 1) % quotes.size
        }
    }

    // Remembered so the same source survives recomposition. It is passed with a null indication,
    // so taps show no ripple or highlight.
    val interactionSource = remember { MutableInteractionSource() }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Universal Aesthetic Quote Cloud
        Box(
            modifier = Modifier
                .padding(bottom = 8.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f))
                .padding(horizontal = 14.dp, vertical = 6.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The rotation keeps advancing underneath a tap quote and reappears once tapQuote is
            // cleared.
            val displayQuote = tapQuote ?: quotes[quoteIndex]

            Text(
                text = "${pet.type.emoji} $displayQuote",
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium
            )
        }

        // 4. Main Pet Canvas Area
        Box(
            modifier = Modifier
                .size(180.dp)
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        colors = listOf(
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.22f),
                            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.50f),
                            Color.Transparent
                        )
                    )
                )
                .border(
                    width = 2.dp,
                    brush = Brush.sweepGradient(
                        listOf(
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.6f),
                            MaterialTheme.colorScheme.secondary.copy(alpha = 0.3f),
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.6f)
                        )
                    ),
                    shape = CircleShape
                )
                .clickable(
                    interactionSource = interactionSource,
                    indication = null
                ) {
                    // If showHeart is already true, setting it again leaves the effect's key
                    // unchanged. A second tap inside the 1.5 second window therefore does not
                    // extend it, though onPetTapped still runs on every tap.
                    showHeart = true
                    tapQuote = "${pet.name} feels so energized! +2 XP 💖"
                    onPetTapped()
                },
            contentAlignment = Alignment.Center
        ) {
            // Drawing Pet Layer
            Canvas(
                modifier = Modifier
                    .size(165.dp)
                    .offset(y = yOffset.dp)
            ) {
                // blinkFrame becomes a yes/no flag here: the eyes count as closed while the value
                // is below 0.3.
                drawPetCharacter(
                    pet = pet,
                    isBlinking = blinkFrame < 0.3f,
                    isTimerRunning = isTimerRunning
                )
            }

            // Heart shown briefly after a tap
            if (showHeart) {
                // Drawn after the Canvas inside the centred Box, so it sits on top of the pet, 55
                // dp above the centre.
                Text(
                    text = "💖",
                    fontSize = 32.sp,
                    modifier = Modifier
                        .offset(y = (-55).dp)
                        .scale(1.3f)
                )
                // Runs only while the heart is composed. After 1500 ms it clears both flags, which
                // removes this block and its effect and lets the rotating quote show again.
                LaunchedEffect(showHeart) {
                    delay(1500)
                    showHeart = false
                    tapQuote = null
                }
            }
        }

        // Level Pill
        Spacer(modifier = Modifier.height(6.dp))
        // The pill shows the name and a level badge taken straight from pet, with no formatting
        // beyond the Lv. prefix.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(horizontal = 10.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = pet.name,
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.width(6.dp))
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(MaterialTheme.colorScheme.primary)
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            ) {
                Text(
                    text = "Lv. ${pet.level}",
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }
    }
}

/**
 * Draws the animated vector pet character based on the active PetType and Accessory.
 */
private fun DrawScope.drawPetCharacter(
    pet: FocusPet,
    isBlinking: Boolean,
    isTimerRunning: Boolean
) {
    // 1. Scale the character up around its center
    val scaleValue = 1.65f
    val centerX = size.width / 2f
    // Every shape below is placed as a pixel offset from (centerX, centerY), which is also the
    // scale pivot. That point, 10 px below the canvas centre, stays fixed while offsets grow 1.65
    // times: the body's left edge at centerX − 58 lands at centerX − 95.7. The offsets are
    // DrawScope pixels, not dp.
    val centerY = size.height / 2f + 10f

    // The body is a 116 by 100 rounded rect whose corner radii, 58 and 50, are half its width and
    // height. It is therefore a full ellipse centred on the pivot, spanning centerY − 50 to
    // centerY + 50, and every other shape is placed around that outline.
    scale(scale = scaleValue, pivot = Offset(centerX, centerY)) {
        // As an expression, this when must cover every PetType, so adding a type needs a colour
        // here and in the accent table below.
        val bodyColor: Color = when (pet.type) {
            PetType.CAT -> Color(0xFFFFF9E6) // Soft Pastel Cream
            PetType.BUNNY -> Color(0xFFFDE8EE) // Pale Pinkish Ivory
            PetType.SHIBA -> Color(0xFFF4B266) // Soft Orange
            PetType.FROG -> Color(0xFF90BE6D) // Fresh Green
            PetType.BEAR -> Color(0xFFC49A7A) // Warm Honey Brown
        }

        // The accent fills the inner ears of the cat, bunny and bear.
        val innerAccentColor: Color = when (pet.type) {
            PetType.CAT -> Color(0xFFFFB4C8) // Light Pink
            PetType.BUNNY -> Color(0xFFFFCCD5) // Light Pink
            PetType.SHIBA -> Color(0xFFFFFFFF) // Cream/White Chest
            PetType.FROG -> Color(0xFF6B9E4C) // Deep Green
            PetType.BEAR -> Color(0xFF8B5A3E) // Dark brown inner ear
        }

        // 2. Draw Ears Behind Head
        when (pet.type) {
            // Ears are drawn before the body so the ellipse drawn afterwards hides their bases.
            // Each ear is a triangle with a smaller accent triangle inside it, and the right ear
            // mirrors the left by flipping the sign of every x offset.
            PetType.CAT -> {
                // Pointy upright cat ears with inner ear cups
                val leftEar = Path().apply {
                    moveTo(centerX - 42f, centerY - 30f)      // Low base
                    lineTo(centerX - 56f, centerY - 70f)      // Long high point
                    lineTo(centerX - 18f, centerY - 46f)      // Valley
                    close()
                }
                drawPath(leftEar, bodyColor)

                // Each inner vertex lies a few pixels inside the matching outer one, for example
                // the tip at (−50, −62) against (−56, −70), which leaves a rim of body colour.
                val leftInner = Path().apply {
                    moveTo(centerX - 40f, centerY - 34f)
                    lineTo(centerX - 50f, centerY - 62f)
                    lineTo(centerX - 22f, centerY - 44f)
                    close()
                }
                drawPath(leftInner, innerAccentColor)

                val rightEar = Path().apply {
                    moveTo(centerX + 18f, centerY - 46f)      // Valley
                    lineTo(centerX + 56f, centerY - 70f)      // Long high point
                    lineTo(centerX + 42f, centerY - 30f)      // Low base
                    close()
                }
                drawPath(rightEar, bodyColor)

                val rightInner = Path().apply {
                    moveTo(centerX + 22f, centerY - 44f)
                    lineTo(centerX + 50f, centerY - 62f)
                    lineTo(centerX + 40f, centerY - 34f)
                    close()
                }
                drawPath(rightInner, innerAccentColor)
            }
            // Each ear is a 24 by 65 pill from centerY − 95 to centerY − 30; the body drawn
            // afterwards covers its lower part.
            PetType.BUNNY -> {
                // Tall, slender bunny ears
                drawRoundRect(
                    color = bodyColor,
                    topLeft = Offset(centerX - 40f, centerY - 95f),
                    size = Size(24f, 65f),
                    cornerRadius = CornerRadius(12f, 12f)
                )
                // The inner pill is inset 5 px on each side and 10 px from the top, so both pills
                // share the centre line centerX − 28. The right pair shares centerX + 28 in the
                // same way.
                drawRoundRect(
                    color = innerAccentColor,
                    topLeft = Offset(centerX - 35f, centerY - 85f),
                    size = Size(14f, 50f),
                    cornerRadius = CornerRadius(7f, 7f)
                )
                drawRoundRect(
                    color = bodyColor,
                    topLeft = Offset(centerX + 16f, centerY - 95f),
                    size = Size(24f, 65f),
                    cornerRadius = CornerRadius(12f, 12f)
                )
                drawRoundRect(
                    color = innerAccentColor,
                    topLeft = Offset(centerX + 21f, centerY - 85f),
                    size = Size(14f, 50f),
                    cornerRadius = CornerRadius(7f, 7f)
                )
            }
            // Uses the same triangle layout as the cat but with no inner cup, so these ears are
            // plain body colour.
            PetType.SHIBA -> {
                // Shiba Triangular Erect Ears
                val leftEar = Path().apply {
                    moveTo(centerX - 44f, centerY - 28f)
                    lineTo(centerX - 52f, centerY - 65f)
                    lineTo(centerX - 16f, centerY - 44f)
                    close()
                }
                drawPath(leftEar, bodyColor)

                val rightEar = Path().apply {
                    moveTo(centerX + 16f, centerY - 44f)
                    lineTo(centerX + 52f, centerY - 65f)
                    lineTo(centerX + 44f, centerY - 28f)
                    close()
                }
                drawPath(rightEar, bodyColor)
            }
            // Frog eyes, pupils and highlights are drawn here because the frog is skipped in the
            // eye step below. The body drawn next covers any part of these circles inside its
            // outline, which at x = ±36 begins about 39 px above centerY.
            PetType.FROG -> {
                // Two round protruding frog eyeballs on top of head
                drawCircle(bodyColor, 24f, Offset(centerX - 36f, centerY - 42f))
                drawCircle(bodyColor, 24f, Offset(centerX + 36f, centerY - 42f))

                // Draw deep dark pupils inside frog eyeballs
                drawCircle(Color(0xFF222222), 10f, Offset(centerX - 36f, centerY - 42f))
                drawCircle(Color.White, 3.5f, Offset(centerX - 39f, centerY - 45f))

                drawCircle(Color(0xFF222222), 10f, Offset(centerX + 36f, centerY - 42f))
                drawCircle(Color.White, 3.5f, Offset(centerX + 33f, centerY - 45f))
            }
            // Each ear is an accent disc of radius 12 on a body disc of radius 22, both centred 45
            // px out and 45 px up; the body drawn next covers their lowest part.
            PetType.BEAR -> {
                // Two adorable circular bear ears
                val circleRadius = 22f
                drawCircle(bodyColor, circleRadius, Offset(centerX - 45f, centerY - 45f))
                drawCircle(innerAccentColor, 12f, Offset(centerX - 45f, centerY - 45f))

                drawCircle(bodyColor, circleRadius, Offset(centerX + 45f, centerY - 45f))
                drawCircle(innerAccentColor, 12f, Offset(centerX + 45f, centerY - 45f))
            }
        }

        // 3. Draw Pet Body
        drawRoundRect(
            color = bodyColor,
            topLeft = Offset(centerX - 58f, centerY - 50f),
            size = Size(116f, 100f),
            cornerRadius = CornerRadius(58f, 50f)
        )

        // White Chest for Shiba
        if (pet.type == PetType.SHIBA) {
            // Drawn after the body so it sits on top of it. It spans centerY − 8 to centerY + 32,
            // so it also lies under the cheeks, nose and mouth drawn next.
            drawRoundRect(
                color = Color.White,
                topLeft = Offset(centerX - 32f, centerY - 8f),
                size = Size(64f, 40f),
                cornerRadius = CornerRadius(20f, 20f)
            )
        }

        // 4. Draw Blushing Cheeks
        val blushColor = Color(0xFFFF94B2).copy(alpha = 0.65f)
        // The cheeks sit 36 px either side of the centre and 8 px below it. The 0.65 alpha lets
        // the body or chest colour show through.
        drawCircle(blushColor, radius = 8f, center = Offset(centerX - 36f, centerY + 8f))
        drawCircle(blushColor, radius = 8f, center = Offset(centerX + 36f, centerY + 8f))

        // 5. Draw Eyes
        if (pet.type != PetType.FROG) {
            // The eyes sit 6 px above the centre and 22 px to each side; the round glasses below
            // reuse exactly these points.
            val eyeY = centerY - 6f
            val leftEyeX = centerX - 22f
            val rightEyeX = centerX + 22f
            val eyeColor = Color(0xFF2D2327)

            // The mood check keeps a sleeping pet's eyes closed whatever the blink animation is
            // doing.
            if (isBlinking || pet.mood == PetMood.SLEEPING) {
                // Sweet closed arcs (^ ^)
                drawArc(
                    color = eyeColor,
                    startAngle = 0f,
                    sweepAngle = 180f,
                    useCenter = false,
                    topLeft = Offset(leftEyeX - 7f, eyeY - 4f),
                    size = Size(14f, 10f),
                    style = Stroke(width = 3.5f)
                )
                // Angles run clockwise from the 3 o'clock position, so sweeping 0 to 180 degrees
                // passes through the bottom of the 14 by 10 oval. The oval is centred 1 px below
                // the eye point, and each stroke curves downward.
                drawArc(
                    color = eyeColor,
                    startAngle = 0f,
                    sweepAngle = 180f,
                    useCenter = false,
                    topLeft = Offset(rightEyeX - 7f, eyeY - 4f),
                    size = Size(14f, 10f),
                    style = Stroke(width = 3.5f)
                )
            } else {
                // Glossy eyes with two highlights each
                drawCircle(eyeColor, radius = 7.5f, center = Offset(leftEyeX, eyeY))
                // Highlights sit 2.5 px up-left and down-right of the pupil centre and are drawn
                // after it so they stay visible.
                drawCircle(Color.White, radius = 2.8f, center = Offset(leftEyeX - 2.5f, eyeY - 2.5f)) // Main reflection
                drawCircle(Color.White, radius = 1.2f, center = Offset(leftEyeX + 2.5f, eyeY + 2.5f)) // Smaller reflection

                drawCircle(eyeColor, radius = 7.5f, center = Offset(rightEyeX, eyeY))
                drawCircle(Color.White, radius = 2.8f, center = Offset(rightEyeX - 2.5f, eyeY - 2.5f))
                drawCircle(Color.White, radius = 1.2f, center = Offset(rightEyeX + 2.5f, eyeY + 2.5f))
            }
        }

        // 6. Draw nose and ω mouth
        val noseY = centerY + 3f
        // The nose and mouth are drawn for every type, the frog included.
        drawCircle(Color(0xFF4A3B43), radius = 3.2f, center = Offset(centerX, noseY))

        val mouthY = noseY + 6f
        // Two quadratic curves run from x − 7 to x + 7 and meet at (centerX, mouthY + 1). Their
        // control points at mouthY + 5 pull each half downward, giving a two-lobed mouth whose
        // ends sit 6 px below the nose centre.
        val mouthPath = Path().apply {
            moveTo(centerX - 7f, mouthY)
            quadraticTo(centerX - 3.5f, mouthY + 5f, centerX, mouthY + 1f)
            quadraticTo(centerX + 3.5f, mouthY + 5f, centerX + 7f, mouthY)
        }
        // The stroke style draws only the curve itself; a fill would treat the open path as
        // closed.
        drawPath(mouthPath, color = Color(0xFF4A3B43), style = Stroke(width = 2.2f))

        // 7. Draw equipped accessory
        when (pet.equippedAccessory) {
            PetAccessory.NONE -> {}
            PetAccessory.ROUND_GLASSES -> {
                val glassesY = centerY - 6f
                val lensColor = Color(0xFF2B2B2B)

                drawCircle(lensColor, radius = 14f, center = Offset(centerX - 22f, glassesY), style = Stroke(width = 3.5f))
                drawCircle(lensColor, radius = 14f, center = Offset(centerX + 22f, glassesY), style = Stroke(width = 3.5f))
                // The lenses have radius 14 and are centred on the eye points at ±22, so their
                // inner edges fall at x = ±8, exactly where this bridge starts and ends.
                drawLine(lensColor, Offset(centerX - 8f, glassesY), Offset(centerX + 8f, glassesY), strokeWidth = 3f)

                // Lens light reflections
                drawCircle(Color.White.copy(alpha = 0.35f), radius = 6f, center = Offset(centerX - 25f, glassesY - 4f))
                // Each glare disc is offset 3 px left and 4 px up from its lens centre and drawn
                // at 0.35 alpha, so the eye beneath stays visible.
                drawCircle(Color.White.copy(alpha = 0.35f), radius = 6f, center = Offset(centerX + 19f, glassesY - 4f))
            }
            PetAccessory.COZY_SCARF -> {
                // The band spans centerY + 38 to centerY + 54, straddling the ellipse bottom at +
                // 50. The tail hangs from + 50 to + 72 on the right.
                val neckY = centerY + 38f
                drawRoundRect(
                    color = Color(0xFFE63946),
                    topLeft = Offset(centerX - 36f, neckY),
                    size = Size(72f, 16f),
                    cornerRadius = CornerRadius(8f, 8f)
                )
                // Scarf tail
                drawRoundRect(
                    color = Color(0xFFD62828),
                    topLeft = Offset(centerX + 12f, neckY + 12f),
                    size = Size(16f, 22f),
                    cornerRadius = CornerRadius(4f, 4f)
                )
            }
            PetAccessory.HEADBAND -> {
                // Three bows sit at centerY − 42 on the right of the head. The radius-7 middle one
                // is drawn first, so the two radius-5 side discs, 8 px away, overlap it and show
                // on top.
                val bandY = centerY - 42f
                drawCircle(Color(0xFFFF7597), radius = 7f, center = Offset(centerX + 26f, bandY))
                drawCircle(Color(0xFFFF4D79), radius = 5f, center = Offset(centerX + 18f, bandY))
                drawCircle(Color(0xFFFF4D79), radius = 5f, center = Offset(centerX + 34f, bandY))
            }
            PetAccessory.GRADUATION_CAP -> {
                // The board is a diamond with points 40 px left and right and 14 px up and down of
                // (centerX, capY), 54 px above the centre. The band under it spans centerY − 48 to
                // − 36, overlapping the ellipse top at − 50.
                val capY = centerY - 54f
                // Square base board
                val squarePath = Path().apply {
                    moveTo(centerX, capY - 14f)
                    lineTo(centerX + 40f, capY)
                    lineTo(centerX, capY + 14f)
                    lineTo(centerX - 40f, capY)
                    close()
                }
                drawPath(squarePath, Color(0xFF1E1E24))
                drawRoundRect(Color(0xFF1E1E24), Offset(centerX - 20f, capY + 6f), Size(40f, 12f), CornerRadius(4f, 4f))
                // Tassel
                drawLine(Color(0xFFFFD166), Offset(centerX, capY), Offset(centerX + 32f, capY + 18f), strokeWidth = 3f)
                // The bead is centred 2 px below the cord's end point with radius 3.5, so the cord
                // ends inside it.
                drawCircle(Color(0xFFFFD166), radius = 3.5f, center = Offset(centerX + 32f, capY + 20f))
            }
            PetAccessory.GOLDEN_CROWN -> {
                val crownY = centerY - 52f
                // The outline runs from the bottom-left corner over three peaks, at x = −28, 0 and
                // +28 with dips at ±12, then back to the bottom-right. close() draws the flat base
                // at crownY + 8, which is centerY − 44.
                val crownPath = Path().apply {
                    moveTo(centerX - 24f, crownY + 8f)
                    lineTo(centerX - 28f, crownY - 12f)
                    lineTo(centerX - 12f, crownY - 4f)
                    lineTo(centerX, crownY - 16f)
                    lineTo(centerX + 12f, crownY - 4f)
                    lineTo(centerX + 28f, crownY - 12f)
                    lineTo(centerX + 24f, crownY + 8f)
                    close()
                }
                drawPath(crownPath, Color(0xFFFFC300))
                // Each jewel sits just under its peak: the centre one 2 px below the top point,
                // the side ones 2 px below theirs and 2 px inward.
                drawCircle(Color(0xFFE63946), radius = 3f, center = Offset(centerX, crownY - 14f))
                drawCircle(Color(0xFF06D6A0), radius = 2.5f, center = Offset(centerX - 26f, crownY - 10f))
                drawCircle(Color(0xFF118AB2), radius = 2.5f, center = Offset(centerX + 26f, crownY - 10f))
            }
        }

        // 8. Study desk with books while the timer is running
        if (isTimerRunning) {
            // The desk is the last shape drawn. It spans centerY + 30 to + 52 and x −24 to +24, so
            // it covers the lower body and the middle of any scarf band and tail.
            val deskY = centerY + 30f
            // Cute focus desk placement
            drawRoundRect(
                color = Color(0xFF3A86FF),
                topLeft = Offset(centerX - 24f, deskY),
                size = Size(48f, 22f),
                cornerRadius = CornerRadius(4f, 4f)
            )
            // Books on desk
            drawRoundRect(Color(0xFFF8F9FA), Offset(centerX - 22f, deskY + 2f), Size(20f, 18f), CornerRadius(2f, 2f))
            // The two 20 by 18 books leave a 4 px gap from x − 2 to x + 2. The line drawn next
            // runs down that gap across the desk's full 22 px height.
            drawRoundRect(Color(0xFFF8F9FA), Offset(centerX + 2f, deskY + 2f), Size(20f, 18f), CornerRadius(2f, 2f))
            // Book seam crack
            drawLine(Color(0xFF1E3A8A), Offset(centerX, deskY), Offset(centerX, deskY + 22f), strokeWidth = 2.5f)
        }
    }
}
